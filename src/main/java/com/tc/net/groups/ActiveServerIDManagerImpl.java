/*
 * Keeps a map from each server group to the node of its active server. The map is filled from
 * ActiveServerIDMessage announcements and emptied as those servers leave. The constructor sends
 * routed messages to activeServerAnnounced, group events to nodeJoined and nodeLeft, and state
 * changes to l2StateChanged. isActive reads the same map, so the own group's entry both records
 * this server's role and decides whether it answers and greets.
 */
package com.tc.net.groups;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.l2.context.StateChangedEvent;
import com.tc.l2.state.StateChangeListener;
import com.tc.l2.state.StateManager;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the active server of every group over the cluster group manager. A server that becomes active
 * announces its group to the cluster; an active server answers each announcement it did not know yet
 * and greets servers that join, and a group loses its active server when that server leaves. Listeners
 * hear other groups join and leave, as GroupIDs.
 */
public class ActiveServerIDManagerImpl implements ActiveServerIDManager, StateChangeListener, GroupEventsListener,
    PrettyPrintable {

  private static final TCLogger           logger        = TCLogging.getLogger(ActiveServerIDManagerImpl.class);

  private final GroupManager              groupManager;
  private final GroupID                   thisGroupID;
  /**
   * Concurrent because the message sink, group events, state changes and getActiveServerIDFor all
   * use it; it holds at most one active server per group.
   */
  private final Map<GroupID, NodeID>      activeServers = new ConcurrentHashMap<GroupID, NodeID>();
  private final List<GroupEventsListener> listeners     = new CopyOnWriteArrayList<GroupEventsListener>();

  public ActiveServerIDManagerImpl(StateManager stateManager, GroupManager groupManager, GroupID thisGroupID) {
    this.groupManager = groupManager;
    this.thisGroupID = thisGroupID;
    // Routing is set up before becoming active, so the answers provoked by the announcement in
    // becomeActive already reach activeServerAnnounced.
    groupManager.routeMessages(ActiveServerIDMessage.class, new Sink() {
      public void add(EventContext context) {
        activeServerAnnounced((ActiveServerIDMessage) context);
      }

      public boolean addLossy(EventContext context) {
        add(context);
        return true;
      }
    });
    groupManager.registerForGroupEvents(this);
    stateManager.registerForStateChangeEvents(this);
    if (stateManager.isActiveCoordinator()) {
      becomeActive();
    }
  }

  public NodeID getActiveServerIDFor(GroupID groupID) {
    return activeServers.get(groupID);
  }

  GroupID getLocalGroupID() {
    return thisGroupID;
  }

  /**
   * Returns the group whose active server is the given server, or null.
   */
  GroupID getGroupIDFor(NodeID server) {
    for (Map.Entry<GroupID, NodeID> e : activeServers.entrySet()) {
      if (e.getValue().equals(server)) { return e.getKey(); }
    }
    return null;
  }

  Set<GroupID> getOtherActiveGroups() {
    Set<GroupID> groups = new HashSet<GroupID>(activeServers.keySet());
    groups.remove(thisGroupID);
    return groups;
  }

  /**
   * The listener hears at once of the other groups already known.
   */
  void addGroupEventsListener(GroupEventsListener listener) {
    // The listener is added before the replay, so a group announced meanwhile is not missed,
    // though it may then be reported twice.
    listeners.add(listener);
    for (GroupID groupID : getOtherActiveGroups()) {
      listener.nodeJoined(groupID);
    }
  }

  public void l2StateChanged(StateChangedEvent sce) {
    if (sce.getCurrentState() == StateManager.ACTIVE_COORDINATOR) {
      becomeActive();
    }
  }

  private void becomeActive() {
    // The own entry is recorded before sending, so isActive already holds when the first answers
    // arrive and when new servers join.
    activeServers.put(thisGroupID, groupManager.getLocalNodeID());
    groupManager.sendAll(new ActiveServerIDMessage(thisGroupID));
  }

  private boolean isActive() {
    return groupManager.getLocalNodeID().equals(activeServers.get(thisGroupID));
  }

  public void nodeJoined(NodeID server) {
    // Only the active server greets a newcomer, so a joining server hears once per group rather
    // than from every server.
    if (isActive()) {
      announceTo(server);
    }
  }

  public void nodeLeft(NodeID server) {
    GroupID groupID = getGroupIDFor(server);
    // The two-argument remove succeeds only if the group still maps to that server, so an entry
    // already replaced by a newer announcement stays.
    if (groupID != null && activeServers.remove(groupID, server)) {
      logger.info("Active server " + server + " of " + groupID + " left");
      if (!thisGroupID.equals(groupID)) {
        fireLeft(groupID);
      }
    }
  }

  private void activeServerAnnounced(ActiveServerIDMessage msg) {
    GroupID groupID = msg.getGroupID();
    NodeID server = msg.messageFrom();
    NodeID old = activeServers.put(groupID, server);
    // A repeat from the same server ends the exchange. A announces to all, and active B records A
    // and answers. A records B and answers, and B, seeing A again, returns here.
    if (server.equals(old)) { return; }
    logger.info("Active server of " + groupID + " is " + server);
    // The answer goes first, so the new server knows this one before anything a listener sends arrives.
    if (isActive()) {
      announceTo(server);
    }
    if (!thisGroupID.equals(groupID)) {
      // A different server replacing a known one reaches listeners as the group leaving and then
      // joining again.
      if (old != null) {
        fireLeft(groupID);
      }
      for (GroupEventsListener listener : listeners) {
        listener.nodeJoined(groupID);
      }
    }
  }

  /**
   * Send failures are logged and swallowed; the peer then learns of this server only from a later
   * announcement.
   */
  private void announceTo(NodeID server) {
    try {
      groupManager.sendTo(server, new ActiveServerIDMessage(thisGroupID));
    } catch (GroupException e) {
      logger.warn("Cannot tell " + server + " that this server is active", e);
    }
  }

  private void fireLeft(GroupID groupID) {
    for (GroupEventsListener listener : listeners) {
      listener.nodeLeft(groupID);
    }
  }

  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.println(getClass().getName() + " " + thisGroupID);
    out.indent().println("Active servers : " + activeServers).flush();
    return out;
  }

}
