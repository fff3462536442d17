// Stand-in for the host's manager of management domains tunnelled over a client channel.
package com.tc.management.remote.protocol.terracotta;

import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.object.config.DSOMBeanConfig;

public class TunneledDomainManager {

  public TunneledDomainManager(ClientMessageChannel channel, DSOMBeanConfig config, TunnelingEventHandler teh) {
  }
}
