/*
 * Event naming the client whose transaction mark this group broadcasts to every other group; the
 * node id is fixed at construction.
 */
package com.tc.objectserver.context;

import com.tc.async.api.EventContext;
import com.tc.net.NodeID;

/**
 * Asks the broadcast stage to send this group's mark for a client to all other groups.
 */
public class AATransactionWaterMarkNotifyBroadcastContext implements EventContext {

  private final NodeID nodeID;

  public AATransactionWaterMarkNotifyBroadcastContext(NodeID nodeID) {
    this.nodeID = nodeID;
  }

  public NodeID getNodeID() {
    return nodeID;
  }

}
