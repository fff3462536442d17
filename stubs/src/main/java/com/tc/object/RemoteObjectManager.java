// Stand-in for the host's remote object manager.
package com.tc.object;

public interface RemoteObjectManager {
}
