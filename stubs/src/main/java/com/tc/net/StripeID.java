// Stand-in for the host's identity of a stripe (server group) of one cluster.
package com.tc.net;

import java.io.Serializable;

public class StripeID implements Serializable {

  private final String name;

  public StripeID(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof StripeID && ((StripeID) o).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return "StripeID[" + name + "]";
  }
}
