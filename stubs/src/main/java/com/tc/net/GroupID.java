// Stand-in for the host's server group identity.
package com.tc.net;

public class GroupID implements NodeID, Comparable<GroupID> {

  public static final GroupID ALL_GROUPS = new GroupID(-1);

  private final int           id;

  public GroupID(int id) {
    this.id = id;
  }

  public int toInt() {
    return id;
  }

  @Override
  public int compareTo(GroupID other) {
    return Integer.compare(id, other.id);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GroupID && ((GroupID) o).id == id;
  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public String toString() {
    return "GroupID[" + id + "]";
  }
}
