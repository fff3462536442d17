/*
 * Lets code outside the package build a water mark message, whose constructor is package-private;
 * it adds no checks.
 */
package com.tc.l2.msg;

import com.tc.net.GroupID;
import com.tc.net.NodeID;

public class AATransactionWaterMarkMessageFactory {

  public static AATransactionWaterMarkMessage createMessage(GroupID groupID, NodeID nodeID, long highWaterMark) {
    return new AATransactionWaterMarkMessage(groupID, nodeID, highWaterMark);
  }

}
