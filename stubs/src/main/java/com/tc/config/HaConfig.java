// Stand-in for the host's high-availability settings.
package com.tc.config;

import com.tc.net.GroupID;

public interface HaConfig {

  boolean isActiveActive();

  GroupID[] getGroupIDs();

  GroupID getThisGroupID();

  boolean isActiveCoordinatorGroup();

  GroupID getActiveCoordinatorGroupID();

  ClusterInfo getClusterInfo();

  boolean isNetworkedActivePassive();

  boolean isDiskedBasedActivePassive();
}
