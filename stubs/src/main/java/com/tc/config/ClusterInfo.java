// Stand-in for the host's map of the cluster's servers to their groups.
package com.tc.config;

import com.tc.net.GroupID;

public interface ClusterInfo {

  GroupID getGroupIDFromNodeName(String serverName);
}
