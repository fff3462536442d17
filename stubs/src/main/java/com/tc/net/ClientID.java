// Stand-in for the host's client identity.
package com.tc.net;

public class ClientID implements NodeID {

  private final long id;

  public ClientID(long id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ClientID && ((ClientID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "ClientID[" + id + "]";
  }
}
