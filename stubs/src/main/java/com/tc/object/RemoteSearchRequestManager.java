// Stand-in for the host's remote search manager.
package com.tc.object;

public interface RemoteSearchRequestManager {
}
