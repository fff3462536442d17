// Stand-in for the host's incoming transaction batch, whole or as a slice of its buffers.
package com.tc.objectserver.tx;

import com.tc.net.NodeID;
import com.tc.object.ObjectID;
import com.tc.object.tx.ServerTransactionID;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

public class IncomingTransactionBatchContext implements TransactionBatchContext {

  private final NodeID                   nodeID;
  private final Set<ServerTransactionID> txnIDs;
  private final TransactionBatchReader   reader;
  private final List<ServerTransaction>  txns;
  private final Set<ObjectID>            newObjectIDs;

  public IncomingTransactionBatchContext(NodeID nodeID, Set<ServerTransactionID> txnIDs,
                                         TransactionBatchReader reader, List<ServerTransaction> txns,
                                         Set<ObjectID> newObjectIDs) {
    this(nodeID, txnIDs, reader, txns, newObjectIDs, null);
  }

  public IncomingTransactionBatchContext(NodeID nodeID, Set<ServerTransactionID> txnIDs,
                                         TransactionBatchReader reader, List<ServerTransaction> txns,
                                         Set<ObjectID> newObjectIDs, ByteBuffer[] buffers) {
    this.nodeID = nodeID;
    this.txnIDs = txnIDs;
    this.reader = reader;
    this.txns = txns;
    this.newObjectIDs = newObjectIDs;
  }

  @Override
  public NodeID getSourceNodeID() {
    return nodeID;
  }

  @Override
  public Set<ServerTransactionID> getTransactionIDs() {
    return txnIDs;
  }

  @Override
  public Set<ObjectID> getNewObjectIDs() {
    return newObjectIDs;
  }

  @Override
  public List<ServerTransaction> getTransactions() {
    return txns;
  }

  @Override
  public TransactionBatchReader getTransactionBatchReader() {
    return reader;
  }
}
