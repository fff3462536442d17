// Stand-in for the host's group manager: messages and membership events between servers.
package com.tc.net.groups;

import com.tc.async.api.Sink;
import com.tc.net.NodeID;

public interface GroupManager {

  NodeID getLocalNodeID();

  void registerForGroupEvents(GroupEventsListener listener);

  void routeMessages(Class msgClass, Sink sink);

  void sendTo(NodeID node, GroupMessage msg) throws GroupException;

  void sendAll(GroupMessage msg);

  GroupResponse sendAllAndWaitForResponse(GroupMessage msg) throws GroupException;

  void zapNode(NodeID nodeID, int type, String reason);
}
