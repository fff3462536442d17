/*
 * Handles both directions of a client leaving. When a client connection ends, an
 * L1RemovedGroupMessage goes to all servers reached by the given group manager. Such messages
 * arriving from elsewhere go to the close-channel sink.
 */
package com.tc.net.groups;

import com.tc.async.api.Sink;
import com.tc.config.HaConfig;
import com.tc.net.protocol.tcm.ChannelID;
import com.tc.net.protocol.tcm.ChannelManager;
import com.tc.net.protocol.transport.ConnectionID;
import com.tc.net.protocol.transport.ConnectionIDFactoryListener;

/**
 * A client connects to the active server of every group. When it leaves this group, the active
 * servers of the other groups are told; a notice from another group queues the close of this
 * group's channel to that client on the close-channel stage.
 */
public class L1RemovedNotifier implements ConnectionIDFactoryListener {

  private final GroupManager activeServerGroupManager;

  public L1RemovedNotifier(final HaConfig haConfig, final GroupManager activeServerGroupManager,
                           final ChannelManager channelManager, final Sink closeChannelSink) {
    this.activeServerGroupManager = activeServerGroupManager;
    // Incoming notices go straight to the sink with no handling in this class.
    activeServerGroupManager.routeMessages(L1RemovedGroupMessage.class, closeChannelSink);
  }

  @Override
  public void connectionIDCreated(final ConnectionID connectionID) {
    // only a client leaving is told
  }

  @Override
  public void connectionIDDestroyed(final ConnectionID connectionID) {
    // The destroyed connection's channel number becomes the ChannelID that the receiving servers
    // close.
    activeServerGroupManager.sendAll(new L1RemovedGroupMessage(new ChannelID(connectionID.getChannelID())));
  }
}
