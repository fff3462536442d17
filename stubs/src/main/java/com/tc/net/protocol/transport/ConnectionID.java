// Stand-in for the host's identity of a client connection.
package com.tc.net.protocol.transport;

public class ConnectionID {

  private final long channelID;

  public ConnectionID(long channelID) {
    this.channelID = channelID;
  }

  public long getChannelID() {
    return channelID;
  }
}
