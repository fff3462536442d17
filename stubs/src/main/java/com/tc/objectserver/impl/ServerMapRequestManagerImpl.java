// Stand-in for the host's manager of server map requests; built and handed on only.
package com.tc.objectserver.impl;

import com.tc.async.api.Sink;
import com.tc.object.net.ChannelStats;
import com.tc.object.net.DSOChannelManager;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.api.ServerMapRequestManager;
import com.tc.objectserver.l1.api.ClientStateManager;

public class ServerMapRequestManagerImpl implements ServerMapRequestManager {

  public ServerMapRequestManagerImpl(ObjectManager objectManager, DSOChannelManager channelManager,
                                     Sink respondToServerTCMapSink, Sink managedObjectRequestSink,
                                     ClientStateManager clientStateManager, ChannelStats channelStats) {
    // nothing is requested of it here
  }
}
