/*
 * Client channel that fronts one channel per server group and hears each group's pause and unpause
 * as a handshake callback. It names a coordinator group and hands out the channel of any group.
 */
package com.tc.net.protocol.clientgroup;

import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.object.handshakemanager.ClientHandshakeCallback;

/**
 * One client channel over the channels to several server groups. It is connected when every group
 * has completed its handshake.
 */
public interface ClientGroupMessageChannel extends ClientMessageChannel, ClientHandshakeCallback {

  GroupID getCoordinatorGroupID();

  OrderedGroupIDs getOrderedGroupIDs();

  ClientMessageChannel getActiveCoordinator();

  ClientMessageChannel getChannel(GroupID groupID);
}
