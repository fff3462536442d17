/*
 * Runs group-to-group messaging over the cluster group manager, using the active server ID manager
 * to turn GroupIDs into active server NodeIDs on send and back again on receipt. Requests made
 * with sendAllAndWaitForResponse are tracked in pending by message ID until every other group
 * answers, and replies go to them instead of to the sinks. A group that leaves is reported to
 * every pending response.
 */
package com.tc.net.groups;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.NodeID;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The group manager between the active servers of the groups. Its nodes are GroupIDs: a message for a
 * group goes to that group's active server over the cluster group manager, and a message that arrives
 * carries the GroupID of its sender. sendAll and sendAllAndWaitForResponse reach every other group.
 */
public class ActiveServerGroupManagerImpl implements GroupManager {

  private static final TCLogger                   logger  = TCLogging.getLogger(ActiveServerGroupManagerImpl.class);

  private final ActiveServerIDManagerImpl         activeServerIDManager;
  private final GroupManager                      groupManager;
  /**
   * Open requests by MessageID; an entry lives only while its sendAllAndWaitForResponse call runs.
   */
  private final Map<MessageID, GroupResponseImpl> pending = new ConcurrentHashMap<MessageID, GroupResponseImpl>();
  /**
   * Classes already handed to the cluster group manager; sendAllAndWaitForResponse checks this set
   * before adding its reply-only route.
   */
  private final Set<Class>                        routed  = ConcurrentHashMap.newKeySet();

  public ActiveServerGroupManagerImpl(ActiveServerIDManagerImpl activeServerIDManager, GroupManager groupManager) {
    this.activeServerIDManager = activeServerIDManager;
    this.groupManager = groupManager;
    activeServerIDManager.addGroupEventsListener(new GroupEventsListener() {
      public void nodeJoined(NodeID groupID) {
      }

      public void nodeLeft(NodeID groupID) {
        // Every waiting response is told of the departed group, since that group's reply may never
        // come.
        for (GroupResponseImpl response : pending.values()) {
          response.notifyNodeLeft(groupID);
        }
      }
    });
  }

  public NodeID getLocalNodeID() {
    return activeServerIDManager.getLocalGroupID();
  }

  public void registerForGroupEvents(GroupEventsListener listener) {
    activeServerIDManager.addGroupEventsListener(listener);
  }

  /**
   * A reply to a request waiting in sendAllAndWaitForResponse goes to that request, not to the sink.
   */
  public void routeMessages(Class msgClass, final Sink sink) {
    routed.add(msgClass);
    groupManager.routeMessages(msgClass, new Sink() {
      public void add(EventContext context) {
        received((GroupMessage) context, sink);
      }

      // Never drops anything: a lossy add is a normal add and always reports success.
      public boolean addLossy(EventContext context) {
        add(context);
        return true;
      }
    });
  }

  private void received(GroupMessage msg, Sink sink) {
    GroupID from = activeServerIDManager.getGroupIDFor(msg.messageFrom());
    // Messages from a node that is not a known active server have no group to report, so they are
    // dropped.
    if (from == null) {
      logger.warn("Dropping " + msg + " from " + msg.messageFrom() + ", not the active server of a group");
      return;
    }
    // The originator is replaced with the GroupID, so handlers and responses see groups, never
    // server NodeIDs.
    msg.setMessageOrginator(from);
    // A reply whose request is no longer waiting falls through to the sink like any other message.
    if (!msg.inResponseTo().isNull()) {
      GroupResponseImpl response = pending.get(msg.inResponseTo());
      if (response != null) {
        response.addResponse(msg);
        return;
      }
    }
    sink.add(msg);
  }

  public void sendTo(NodeID groupID, GroupMessage msg) throws GroupException {
    // The target must be a GroupID, or the cast throws ClassCastException; a group with no active
    // server fails with GroupException.
    NodeID server = activeServerIDManager.getActiveServerIDFor((GroupID) groupID);
    if (server == null) { throw new GroupException("No active server for " + groupID); }
    groupManager.sendTo(server, msg);
  }

  public void sendAll(GroupMessage msg) {
    // A group that fails is logged and skipped, so the remaining groups still get the message.
    for (GroupID groupID : activeServerIDManager.getOtherActiveGroups()) {
      try {
        sendTo(groupID, msg);
      } catch (GroupException e) {
        logger.warn("Cannot send " + msg + " to " + groupID, e);
      }
    }
  }

  /**
   * Replies come back only for a routed class, so a class not routed yet is routed to a sink that drops
   * anything but replies.
   */
  public GroupResponse sendAllAndWaitForResponse(GroupMessage msg) throws GroupException {
    if (!routed.contains(msg.getClass())) {
      routeMessages(msg.getClass(), new Sink() {
        public void add(EventContext context) {
          logger.warn("Dropping " + context + ": no route for its class");
        }

        public boolean addLossy(EventContext context) {
          add(context);
          return true;
        }
      });
    }
    // The groups are read once, and the response expects exactly these. A group that becomes
    // active later is neither sent to nor awaited.
    Set<GroupID> groups = activeServerIDManager.getOtherActiveGroups();
    GroupResponseImpl response = new GroupResponseImpl(groups);
    // Registered before any send so that a fast reply finds its request; the finally block removes
    // it even if a send throws.
    pending.put(msg.getMessageID(), response);
    try {
      for (GroupID groupID : groups) {
        sendTo(groupID, msg);
      }
      response.waitForAllResponses();
    } finally {
      pending.remove(msg.getMessageID());
    }
    return response;
  }

  public void zapNode(NodeID groupID, int type, String reason) {
    NodeID server = activeServerIDManager.getActiveServerIDFor((GroupID) groupID);
    if (server != null) {
      groupManager.zapNode(server, type, reason);
    }
  }

}
