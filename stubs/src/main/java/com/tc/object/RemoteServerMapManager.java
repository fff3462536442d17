// Stand-in for the host's remote server map manager.
package com.tc.object;

public interface RemoteServerMapManager {
}
