/*
 * Immutable carrier of three values: a group, a client node and a long high water mark. The
 * constructor is package-private, so code outside the package creates it only through the factory.
 */
package com.tc.l2.msg;

import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.groups.AbstractGroupMessage;

/**
 * Tells the other groups the high water mark a group has reached for one client.
 */
public class AATransactionWaterMarkMessage extends AbstractGroupMessage {

  private final GroupID groupID;
  private final NodeID  nodeID;
  private final long    highWaterMark;

  AATransactionWaterMarkMessage(GroupID groupID, NodeID nodeID, long highWaterMark) {
    this.groupID = groupID;
    this.nodeID = nodeID;
    this.highWaterMark = highWaterMark;
  }

  public GroupID getGroupID() {
    return groupID;
  }

  public NodeID getNodeID() {
    return nodeID;
  }

  public long getHighWaterMark() {
    return highWaterMark;
  }

  /**
   * Prints the three values in field order, for logs.
   */
  public String toString() {
    return "AATransactionWaterMarkMessage [ " + groupID + " , " + nodeID + " , " + highWaterMark + " ]";
  }

}
