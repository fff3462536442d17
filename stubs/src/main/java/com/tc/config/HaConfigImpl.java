// Stand-in for the host's high-availability settings: the server groups of the settings, in order; the first group coordinates, and more than one group is active-active. The servers of one set of groups in one JVM form one in-process cluster.
package com.tc.config;

import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.net.GroupID;
import com.tc.net.groups.NodesStore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HaConfigImpl implements HaConfig {

  private static final Map<List<List<String>>, NodesStore> CLUSTERS = new ConcurrentHashMap<List<List<String>>, NodesStore>();

  private final GroupID[]   groupIDs;
  private final GroupID     thisGroupID;
  private final String      haMode;
  private final ClusterInfo clusterInfo;
  private final NodesStore  nodesStore;

  public HaConfigImpl(L2ConfigurationSetupManager configSetupManager) {
    List<List<String>> groups = configSetupManager.serverGroups();
    this.groupIDs = new GroupID[groups.size()];
    GroupID own = null;
    for (int i = 0; i < groupIDs.length; i++) {
      groupIDs[i] = new GroupID(i);
      if (groups.get(i).contains(configSetupManager.getL2Identifier())) own = groupIDs[i];
    }
    this.thisGroupID = own;
    this.haMode = configSetupManager.haMode();
    this.nodesStore = CLUSTERS.computeIfAbsent(groups, g -> new NodesStore());
    this.clusterInfo = name -> {
      for (int i = 0; i < groups.size(); i++) {
        if (groups.get(i).contains(name)) return groupIDs[i];
      }
      return null;
    };
  }

  @Override
  public boolean isActiveActive() {
    return groupIDs.length > 1;
  }

  @Override
  public GroupID[] getGroupIDs() {
    return groupIDs.clone();
  }

  @Override
  public GroupID getThisGroupID() {
    return thisGroupID;
  }

  @Override
  public boolean isActiveCoordinatorGroup() {
    return thisGroupID.equals(getActiveCoordinatorGroupID());
  }

  @Override
  public GroupID getActiveCoordinatorGroupID() {
    return groupIDs[0];
  }

  @Override
  public NodesStore getNodesStore() {
    return nodesStore;
  }

  @Override
  public ClusterInfo getClusterInfo() {
    return clusterInfo;
  }

  @Override
  public boolean isNetworkedActivePassive() {
    return "networked-active-passive".equals(haMode);
  }

  @Override
  public boolean isDiskedBasedActivePassive() {
    return "disk-based-active-passive".equals(haMode);
  }
}
