/*
 * Narrows the cluster-wide group manager to this server's own group. thisGroupID comes from the
 * local node's name, and nodeJoined admits into members only servers whose names map to that
 * group. Every send, received message and group event is then checked against members. Requests
 * from sendAllAndWaitForResponse are parked in pending, keyed by message ID, so the routing sink
 * can hand replies to them rather than to the registered sink.
 */
package com.tc.net.groups;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.config.ClusterInfo;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.ServerID;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view of one server group (stripe) over the cluster-wide group manager: only the servers of this
 * server's own group are seen, sent to and heard from.
 */
public class VirtualTCGroupManagerImpl implements GroupManager, GroupEventsListener {

  private static final TCLogger                   logger    = TCLogging.getLogger(VirtualTCGroupManagerImpl.class);

  private final GroupManager                      groupManager;
  private final ClusterInfo                       clusterInfo;
  private final GroupID                           thisGroupID;
  /**
   * Servers of this group seen joining and not yet left; the set's add and remove results keep
   * each join and leave from being reported twice.
   */
  private final Set<NodeID>                       members   = ConcurrentHashMap.newKeySet();
  private final List<GroupEventsListener>         listeners = new CopyOnWriteArrayList<GroupEventsListener>();
  private final Map<MessageID, GroupResponseImpl> pending   = new ConcurrentHashMap<MessageID, GroupResponseImpl>();

  public VirtualTCGroupManagerImpl(final GroupManager groupManager, final ClusterInfo clusterInfo) {
    this.groupManager = groupManager;
    this.clusterInfo = clusterInfo;
    this.thisGroupID = groupOf(groupManager.getLocalNodeID());
    groupManager.registerForGroupEvents(this);
  }

  private GroupID groupOf(final NodeID nodeID) {
    // Nodes that are not servers get no group, so they never count as in this group.
    return nodeID instanceof ServerID ? clusterInfo.getGroupIDFromNodeName(((ServerID) nodeID).getName()) : null;
  }

  private boolean inThisGroup(final NodeID nodeID) {
    return thisGroupID.equals(groupOf(nodeID));
  }

  @Override
  public void nodeJoined(final NodeID nodeID) {
    if (inThisGroup(nodeID) && members.add(nodeID)) {
      for (GroupEventsListener listener : listeners) {
        listener.nodeJoined(nodeID);
      }
    }
  }

  @Override
  public void nodeLeft(final NodeID nodeID) {
    if (members.remove(nodeID)) {
      // Every waiting request is told of the leave before any listener is.
      for (GroupResponseImpl response : pending.values()) {
        response.notifyNodeLeft(nodeID);
      }
      for (GroupEventsListener listener : listeners) {
        listener.nodeLeft(nodeID);
      }
    }
  }

  @Override
  public NodeID getLocalNodeID() {
    return groupManager.getLocalNodeID();
  }

  @Override
  public void registerForGroupEvents(final GroupEventsListener listener) {
    listeners.add(listener);
    // A late listener is replayed the current members as joins.
    for (NodeID member : members) {
      listener.nodeJoined(member);
    }
  }

  /**
   * Messages from servers of other groups are dropped; a reply to a request waiting in
   * sendAllAndWaitForResponse goes to that request.
   */
  @Override
  public void routeMessages(final Class msgClass, final Sink sink) {
    groupManager.routeMessages(msgClass, new Sink() {
      @Override
      public void add(final EventContext context) {
        GroupMessage msg = (GroupMessage) context;
        // Membership decides, not group alone: a server of this group whose join has not been seen
        // yet is dropped too.
        if (!members.contains(msg.messageFrom())) {
          logger.warn("Dropping " + msg + " from " + msg.messageFrom() + ", not of " + thisGroupID);
          return;
        }
        // A message with no inResponseTo, or replying to a request no longer pending, goes on to
        // the registered sink.
        GroupResponseImpl response = msg.inResponseTo().isNull() ? null : pending.get(msg.inResponseTo());
        if (response != null) {
          response.addResponse(msg);
        } else {
          sink.add(msg);
        }
      }

      @Override
      public boolean addLossy(final EventContext context) {
        add(context);
        return true;
      }
    });
  }

  @Override
  public void sendTo(final NodeID node, final GroupMessage msg) throws GroupException {
    // Sends to non-members fail at once, so nothing leaves this group through sendTo.
    if (!members.contains(node)) { throw new GroupException(node + " is not a server of " + thisGroupID); }
    groupManager.sendTo(node, msg);
  }

  @Override
  public void sendAll(final GroupMessage msg) {
    // Each member is sent to separately; one failure is logged and the remaining members still get
    // the message.
    for (NodeID member : members) {
      try {
        groupManager.sendTo(member, msg);
      } catch (GroupException e) {
        logger.warn("Cannot send " + msg + " to " + member, e);
      }
    }
  }

  @Override
  public GroupResponse sendAllAndWaitForResponse(final GroupMessage msg) throws GroupException {
    GroupResponseImpl response = new GroupResponseImpl(members);
    // Registered before sending so an early reply is matched rather than passed to the sink; the
    // finally removes it even if waiting fails.
    pending.put(msg.getMessageID(), response);
    try {
      sendAll(msg);
      response.waitForAllResponses();
    } finally {
      pending.remove(msg.getMessageID());
    }
    return response;
  }

  @Override
  public void zapNode(final NodeID nodeID, final int type, final String reason) {
    groupManager.zapNode(nodeID, type, reason);
  }
}
