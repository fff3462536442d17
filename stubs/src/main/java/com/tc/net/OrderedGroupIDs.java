// Stand-in for the host's ordered set of server groups.
package com.tc.net;

import java.util.Arrays;

public class OrderedGroupIDs {

  private final GroupID[] groupIDs;

  public OrderedGroupIDs(GroupID[] groupIDs) {
    this.groupIDs = groupIDs.clone();
    Arrays.sort(this.groupIDs);
  }

  public GroupID[] getGroupIDs() {
    return groupIDs.clone();
  }

  public int length() {
    return groupIDs.length;
  }

  public GroupID getGroup(int index) {
    return groupIDs[index];
  }

  public int getGroupIDIndex(GroupID groupID) {
    int index = Arrays.binarySearch(groupIDs, groupID);
    return index < 0 ? -1 : index;
  }
}
