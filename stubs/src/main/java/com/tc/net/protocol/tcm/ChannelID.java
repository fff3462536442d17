// Stand-in for the host's identity of a client channel.
package com.tc.net.protocol.tcm;

import java.io.Serializable;

public class ChannelID implements Serializable {

  private final long id;

  public ChannelID(long id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ChannelID && ((ChannelID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "ChannelID=[" + id + "]";
  }
}
