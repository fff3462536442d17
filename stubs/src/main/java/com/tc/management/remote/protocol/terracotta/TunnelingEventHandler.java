// Stand-in for the host's handler of management traffic tunnelled over a client channel.
package com.tc.management.remote.protocol.terracotta;

import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.object.config.DSOMBeanConfig;

public class TunnelingEventHandler {

  public TunnelingEventHandler(ClientMessageChannel channel, DSOMBeanConfig config) {
  }
}
