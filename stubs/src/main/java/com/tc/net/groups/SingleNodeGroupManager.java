// Stand-in for the host's group manager of a server alone in its group: no other node to hear from or send to.
package com.tc.net.groups;

import com.tc.async.api.Sink;
import com.tc.net.NodeID;

import java.util.Collections;

public class SingleNodeGroupManager implements GroupManager {

  private final NodeID thisNodeID;

  public SingleNodeGroupManager(NodeID thisNodeID) {
    this.thisNodeID = thisNodeID;
  }

  @Override
  public NodeID getLocalNodeID() {
    return thisNodeID;
  }

  @Override
  public void registerForGroupEvents(GroupEventsListener listener) {
    // no other node ever joins
  }

  @Override
  public void routeMessages(Class msgClass, Sink sink) {
    // no message ever arrives
  }

  @Override
  public void sendTo(NodeID node, GroupMessage msg) throws GroupException {
    throw new GroupException(node + " is not in the group of " + thisNodeID);
  }

  @Override
  public void sendAll(GroupMessage msg) {
    // nobody to send to
  }

  @Override
  public GroupResponse sendAllAndWaitForResponse(GroupMessage msg) {
    return new GroupResponseImpl(Collections.<NodeID> emptySet());
  }

  @Override
  public void zapNode(NodeID nodeID, int type, String reason) {
    // no other node to zap
  }
}
