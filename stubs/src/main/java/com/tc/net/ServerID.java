// Stand-in for the host's server identity.
package com.tc.net;

public class ServerID implements NodeID {

  private final String name;

  public ServerID(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ServerID && ((ServerID) o).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return "ServerID[" + name + "]";
  }
}
