// Stand-in for the host's manager of the clients' channels.
package com.tc.net.protocol.tcm;

public interface ChannelManager {

  MessageChannel getChannel(ChannelID id);
}
