// Stand-in for the host's incoming transaction batch: its source, transactions and new objects.
package com.tc.objectserver.tx;

import com.tc.net.NodeID;
import com.tc.object.ObjectID;
import com.tc.object.tx.ServerTransactionID;

import java.util.List;
import java.util.Set;

public interface TransactionBatchContext {

  NodeID getSourceNodeID();

  Set<ServerTransactionID> getTransactionIDs();

  Set<ObjectID> getNewObjectIDs();

  List<ServerTransaction> getTransactions();

  TransactionBatchReader getTransactionBatchReader();
}
