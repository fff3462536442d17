/*
 * Wraps another group manager and forwards every GroupManager call to it unchanged. Apart from
 * forwarding, it only logs each state change of this server with its node ID, its group from the
 * HA config, and the old and new states.
 */
package com.tc.net.groups;

import com.tc.async.api.Sink;
import com.tc.config.HaConfig;
import com.tc.l2.context.StateChangedEvent;
import com.tc.l2.state.StateChangeListener;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.NodeID;
import com.tc.objectserver.gtx.ServerGlobalTransactionManager;

/**
 * The cluster-wide group manager of a server in a striped cluster: messages and membership of all
 * servers of all groups pass through the cluster's manager; the server's state changes are logged
 * with its group.
 */
public class StripeTCGroupManagerImpl implements GroupManager, StateChangeListener {

  private static final TCLogger logger = TCLogging.getLogger(StripeTCGroupManagerImpl.class);

  private final GroupManager    groupManager;
  private final HaConfig        haConfig;

  public StripeTCGroupManagerImpl(final GroupManager groupManager, final HaConfig haConfig,
                                  final StripeIDStateManager stripeIDStateManager,
                                  final AAStripeIDMismatchNotificationProcessor stripeIDMismatchProcessor,
                                  final ServerGlobalTransactionManager gtxm) {
    this.groupManager = groupManager;
    this.haConfig = haConfig;
  }

  @Override
  public void l2StateChanged(final StateChangedEvent sce) {
    // Logging only; the event changes no state in this class.
    logger.info(groupManager.getLocalNodeID() + " of " + haConfig.getThisGroupID() + " moved from "
                + sce.getOldState() + " to " + sce.getCurrentState());
  }

  @Override
  public NodeID getLocalNodeID() {
    return groupManager.getLocalNodeID();
  }

  @Override
  public void registerForGroupEvents(final GroupEventsListener listener) {
    groupManager.registerForGroupEvents(listener);
  }

  @Override
  public void routeMessages(final Class msgClass, final Sink sink) {
    // Routing is registered on the wrapped manager, so the sink receives messages exactly as that
    // manager delivers them.
    groupManager.routeMessages(msgClass, sink);
  }

  @Override
  public void sendTo(final NodeID node, final GroupMessage msg) throws GroupException {
    // Any GroupException comes straight from the wrapped manager.
    groupManager.sendTo(node, msg);
  }

  @Override
  public void sendAll(final GroupMessage msg) {
    groupManager.sendAll(msg);
  }

  @Override
  public GroupResponse sendAllAndWaitForResponse(final GroupMessage msg) throws GroupException {
    // Both the response and any failure come straight from the wrapped manager, including how long
    // it waits.
    return groupManager.sendAllAndWaitForResponse(msg);
  }

  @Override
  public void zapNode(final NodeID nodeID, final int type, final String reason) {
    groupManager.zapNode(nodeID, type, reason);
  }
}
