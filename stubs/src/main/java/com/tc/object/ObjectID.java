// Stand-in for the host's object identity: the top byte of the id names the server group.
package com.tc.object;

import java.io.Serializable;

public class ObjectID implements Serializable, Comparable<ObjectID> {

  public static final ObjectID NULL_ID = new ObjectID(-1);

  private final long           id;

  public ObjectID(long id) {
    this.id = id;
  }

  public ObjectID(long id, int groupID) {
    this(((long) groupID << 56) | id);
  }

  public long toLong() {
    return id;
  }

  public int getGroupID() {
    return (int) (id >>> 56);
  }

  public boolean isNull() {
    return id == -1;
  }

  @Override
  public int compareTo(ObjectID other) {
    return Long.compare(id, other.id);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectID && ((ObjectID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "ObjectID=[" + id + "]";
  }
}
