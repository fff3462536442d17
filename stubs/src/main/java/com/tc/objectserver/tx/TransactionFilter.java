// Stand-in for the host's filter between incoming client transaction batches and the batch manager.
package com.tc.objectserver.tx;

import com.tc.net.NodeID;

public interface TransactionFilter {

  void addTransactionBatch(TransactionBatchContext batchContext);

  boolean shutdownNode(NodeID nodeID);
}
