// Stand-in for the host's network message.
package com.tc.net.protocol.tcm;

public interface TCMessage {

  void send();
}
