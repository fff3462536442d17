// Stand-in for the host's manager that sends client transactions to a server and takes their acks.
package com.tc.object.tx;

import com.tc.net.NodeID;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.locks.LockFlushCallback;
import com.tc.object.locks.LockID;
import com.tc.object.session.SessionID;
import com.tc.text.PrettyPrinter;

import java.util.Set;

public interface RemoteTransactionManager extends ClientHandshakeCallback {

  void commit(ClientTransaction transaction);

  PrettyPrinter prettyPrint(PrettyPrinter out);

  void flush(LockID lockID);

  void waitForServerToReceiveTxnsForThisLock(LockID lockID);

  void batchReceived(TxnBatchID batchId, Set<TransactionID> syncTxnSet, NodeID nid);

  boolean asyncFlush(LockID lockID, LockFlushCallback callback);

  TransactionBuffer receivedAcknowledgement(SessionID sessionID, TransactionID txID, NodeID remoteNode);

  void receivedBatchAcknowledgement(TxnBatchID batchID, NodeID remoteNode);

  void stop();

  void stopProcessing();

  void waitForAllCurrentTransactionsToComplete();
}
