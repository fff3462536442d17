/*
 * Holds one client channel per GroupID, with the group at position 0 as coordinator; send and
 * getClientIDProvider use its channel. Handshake callbacks maintain readyGroups, the groups
 * currently unpaused. isConnected is true only while every group is in that set.
 */
package com.tc.net.protocol.clientgroup;

import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ClientIDProvider;
import com.tc.object.msg.ClientHandshakeMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The first group is the coordinator: it carries the messages that are not for one group.
 */
class ClientGroupMessageChannelImpl implements ClientGroupMessageChannel {

  private final OrderedGroupIDs                    groupIDs;
  private final Map<GroupID, ClientMessageChannel> channels    = new HashMap<GroupID, ClientMessageChannel>();
  /**
   * A set of the nodes passed to unpause, so unpausing a group twice still counts it once.
   */
  private final Set<NodeID>                        readyGroups = ConcurrentHashMap.newKeySet();

  ClientGroupMessageChannelImpl(final GroupID[] groupIDs, final ClientMessageChannel[] channels) {
    this.groupIDs = new OrderedGroupIDs(groupIDs);
    // Arrays are paired by index; the caller passes them with equal length.
    for (int i = 0; i < groupIDs.length; i++) {
      this.channels.put(groupIDs[i], channels[i]);
    }
  }

  @Override
  public GroupID getCoordinatorGroupID() {
    return groupIDs.getGroup(0);
  }

  @Override
  public OrderedGroupIDs getOrderedGroupIDs() {
    return groupIDs;
  }

  @Override
  public ClientMessageChannel getActiveCoordinator() {
    return channels.get(getCoordinatorGroupID());
  }

  @Override
  public ClientMessageChannel getChannel(final GroupID groupID) {
    return channels.get(groupID);
  }

  @Override
  public boolean isConnected() {
    // Example: with three groups, after groups 0 and 1 unpause the size is 2, so this is false;
    // unpausing group 2 makes it 3 and true.
    return readyGroups.size() == groupIDs.length();
  }

  @Override
  public void send(final TCMessage message) {
    getActiveCoordinator().send(message);
  }

  @Override
  public ClientIDProvider getClientIDProvider() {
    return getActiveCoordinator().getClientIDProvider();
  }

  @Override
  public void pause(final NodeID remoteNode, final int disconnected) {
    // ALL_GROUPS pauses every group at once; any other node removes only itself.
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      readyGroups.clear();
    } else {
      readyGroups.remove(remoteNode);
    }
  }

  @Override
  public void unpause(final NodeID remoteNode, final int disconnected) {
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      readyGroups.addAll(Arrays.asList(groupIDs.getGroupIDs()));
    } else {
      readyGroups.add(remoteNode);
    }
  }

  @Override
  public void initializeHandshake(final NodeID thisNode, final NodeID remoteNode,
                                  final ClientHandshakeMessage handshakeMessage) {
    // the channel adds nothing to a group's handshake
  }

  @Override
  public void shutdown() {
    // Clearing makes isConnected false until the groups are unpaused again.
    readyGroups.clear();
  }
}
