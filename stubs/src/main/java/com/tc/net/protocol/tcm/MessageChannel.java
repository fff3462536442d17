// Stand-in for the host's network channel to one client.
package com.tc.net.protocol.tcm;

public interface MessageChannel {

  TCMessage createMessage(TCMessageType type);

  void close();
}
