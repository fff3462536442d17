// Stand-in for the host's DGC cycle id: a number and the id of the collector that numbered it.
package com.tc.objectserver.core.impl;

import java.io.Serializable;

public class GarbageCollectionID implements Serializable {

  public static final GarbageCollectionID NULL_ID = new GarbageCollectionID(-1, "NULL");

  private final long                      id;
  private final String                    uuid;

  public GarbageCollectionID(long id, String uuid) {
    this.id = id;
    this.uuid = uuid;
  }

  public String getIdentifier() {
    return uuid + ":" + id;
  }

  public boolean isNull() {
    return id == -1;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof GarbageCollectionID)) return false;
    GarbageCollectionID other = (GarbageCollectionID) o;
    return id == other.id && uuid.equals(other.uuid);
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id) * 31 + uuid.hashCode();
  }

  @Override
  public String toString() {
    return "GarbageCollectionID[" + getIdentifier() + "]";
  }
}
