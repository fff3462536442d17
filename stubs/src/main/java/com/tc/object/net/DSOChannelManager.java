// Stand-in for the host's manager of the client channels.
package com.tc.object.net;

import com.tc.net.NodeID;
import com.tc.net.protocol.tcm.MessageChannel;

public interface DSOChannelManager {

  MessageChannel getActiveChannel(NodeID id) throws NoSuchChannelException;
}
