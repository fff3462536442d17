/*
 * Stage handler that looks up a channel by the id in an L1RemovedGroupMessage and closes it.
 */
package com.tc.objectserver.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.net.groups.L1RemovedGroupMessage;
import com.tc.net.protocol.tcm.ChannelManager;
import com.tc.net.protocol.tcm.MessageChannel;

/**
 * Closes this server's channel to a client that has left another group; a channel already gone is
 * left alone.
 */
public class CloseChannelHandler extends AbstractEventHandler {

  private final ChannelManager channelManager;

  public CloseChannelHandler(final ChannelManager channelManager) {
    this.channelManager = channelManager;
  }

  @Override
  public void handleEvent(final EventContext context) {
    MessageChannel channel = channelManager.getChannel(((L1RemovedGroupMessage) context).getChannelID());
    // The null check lets a repeated or late removal message pass without error.
    if (channel != null) {
      channel.close();
    }
  }
}
