// Stand-in for the host's the cluster metadata manager; handed on only.
package com.tc.objectserver.clustermetadata;

public interface ServerClusterMetaDataManager {
}
