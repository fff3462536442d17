// Stand-in for the host's reader of one client transaction batch.
package com.tc.objectserver.tx;

import com.tc.net.NodeID;
import com.tc.object.tx.ServerTransactionID;
import com.tc.object.tx.TxnBatchID;

import java.nio.ByteBuffer;

public interface TransactionBatchReader {

  NodeID getNodeID();

  TxnBatchID getBatchID();

  int getNumberForTxns();

  ByteBuffer[] getBackingBuffers(ServerTransactionID from, ServerTransactionID to);
}
