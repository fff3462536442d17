// Stand-in for the search library: a named, typed value (an indexed attribute or a query criterion).
package com.terracottatech.search;

import java.io.Serializable;

public class NVPair implements Serializable {

  private final String name;
  private final Object value;

  public NVPair(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getObjectValue() {
    return value;
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
