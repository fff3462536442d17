/*
 * Adds a watermark exchange to the transaction filter. Broadcasts are made per node and
 * notifications per group and client; high water marks are recorded per group and node; and the
 * count of held batches can be read.
 */
package com.tc.objectserver.tx;

import com.tc.net.GroupID;
import com.tc.net.NodeID;

/**
 * The active-active transaction filter: holds a client's transactions back until this group has seen the
 * other groups' high water marks they depend on, and exchanges this group's marks with the other groups.
 */
public interface AATransactionManager extends TransactionFilter {

  void broadcastWatermarkFor(NodeID nodeID);

  void notifyWatermarkFor(NodeID groupID, NodeID clientID);

  void updateHighWaterMark(GroupID groupID, NodeID nodeID, long highWatermark);

  void notifyServerHighWaterMark(NodeID nodeID, long serverHighWaterMark);

  int getTotalHeldupBatchesCount();

}
