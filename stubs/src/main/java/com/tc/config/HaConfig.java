// Stand-in for the host's high-availability settings.
package com.tc.config;

import com.tc.net.GroupID;
import com.tc.net.groups.NodesStore;

public interface HaConfig {

  boolean isActiveActive();

  GroupID[] getGroupIDs();

  GroupID getThisGroupID();

  boolean isActiveCoordinatorGroup();

  GroupID getActiveCoordinatorGroupID();

  NodesStore getNodesStore();

  ClusterInfo getClusterInfo();

  boolean isNetworkedActivePassive();

  boolean isDiskedBasedActivePassive();
}
