/*
 * Carries only the ChannelID of the client that left; the receiving side routes it to the
 * close-channel stage.
 */
package com.tc.net.groups;

import com.tc.net.protocol.tcm.ChannelID;

/**
 * Sent from the active server of one group to those of the others: a client has left, close its
 * channel.
 */
public class L1RemovedGroupMessage extends AbstractGroupMessage {

  private final ChannelID channelID;

  public L1RemovedGroupMessage(final ChannelID channelID) {
    this.channelID = channelID;
  }

  public ChannelID getChannelID() {
    return channelID;
  }
}
