// Stand-in for the search library: the id of an indexed entry's value.
package com.terracottatech.search;

import java.io.Serializable;

public class ValueID implements Serializable {

  public static final ValueID NULL_ID = new ValueID(-1);

  private final long          id;

  public ValueID(long id) {
    this.id = id;
  }

  public long toLong() {
    return id;
  }

  public boolean isNull() {
    return id == NULL_ID.id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ValueID && ((ValueID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "ValueID[" + id + "]";
  }
}
