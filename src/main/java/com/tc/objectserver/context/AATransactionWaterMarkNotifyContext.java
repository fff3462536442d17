/*
 * Event naming one target group and one client for a mark notification sent to a single group;
 * both ids are fixed at construction.
 */
package com.tc.objectserver.context;

import com.tc.async.api.EventContext;
import com.tc.net.NodeID;

/**
 * Asks the broadcast stage to send this group's mark for a client to one group.
 */
public class AATransactionWaterMarkNotifyContext implements EventContext {

  /**
   * Typed as NodeID, not GroupID.
   */
  private final NodeID groupID;
  private final NodeID clientID;

  public AATransactionWaterMarkNotifyContext(NodeID groupID, NodeID clientID) {
    this.groupID = groupID;
    this.clientID = clientID;
  }

  public NodeID getGroupID() {
    return groupID;
  }

  public NodeID getClientID() {
    return clientID;
  }

}
