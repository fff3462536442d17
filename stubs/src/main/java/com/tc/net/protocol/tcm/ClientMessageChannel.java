// Stand-in for the host's client channel to a server.
package com.tc.net.protocol.tcm;

import com.tc.object.ClientIDProvider;

public interface ClientMessageChannel {

  boolean isConnected();

  void send(TCMessage message);

  ClientIDProvider getClientIDProvider();
}
