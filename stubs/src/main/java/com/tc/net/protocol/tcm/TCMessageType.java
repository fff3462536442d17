// Stand-in for the host's network message types.
package com.tc.net.protocol.tcm;

public final class TCMessageType {

  /**
   * This stub defines only this one message type, unlike the host's class, which has a constant
   * for each message type.
   */
  public static final TCMessageType SEARCH_QUERY_RESPONSE_MESSAGE = new TCMessageType("SEARCH_QUERY_RESPONSE_MESSAGE");

  private final String              name;

  private TCMessageType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
