// Stand-in for the host's cluster metadata manager.
package com.tc.object;

public interface ClusterMetaDataManager {
}
