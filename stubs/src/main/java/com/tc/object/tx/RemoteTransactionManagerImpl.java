// Stand-in for the host's transaction manager of one server group: each commit goes out at once in a batch of its own; an ack completes the transaction.
package com.tc.object.tx;

import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.locks.LockFlushCallback;
import com.tc.object.locks.LockID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.stats.counter.Counter;
import com.tc.stats.counter.sampled.derived.SampledRateCounter;
import com.tc.text.PrettyPrinter;
import com.tc.util.SequenceID;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteTransactionManagerImpl implements RemoteTransactionManager {

  private final GroupID                                groupID;
  private final TransactionBatchFactory                batchFactory;
  private final TransactionIDGenerator                 idGenerator;
  private final AtomicLong                             sequence = new AtomicLong();
  private final Map<TransactionID, TransactionBuffer> pending  = new ConcurrentHashMap<TransactionID, TransactionBuffer>();

  public RemoteTransactionManagerImpl(GroupID groupID, TCLogger logger, TransactionBatchFactory batchFactory,
                                      TransactionIDGenerator idGenerator, SessionManager sessionManager,
                                      DSOClientMessageChannel channel, Counter outstandingBatchesCounter,
                                      Counter pendingBatchesSize, SampledRateCounter transactionSizeCounter,
                                      SampledRateCounter transactionsPerBatchCounter, long ackOnExitTimeoutMs) {
    this.groupID = groupID;
    this.batchFactory = batchFactory;
    this.idGenerator = idGenerator;
  }

  @Override
  public void commit(ClientTransaction txn) {
    txn.setTransactionID(idGenerator.nextTransactionID());
    txn.setSequenceID(new SequenceID(sequence.incrementAndGet()));
    ClientTransactionBatch batch = batchFactory.nextBatch(groupID);
    pending.put(txn.getTransactionID(), batch.addTransaction(txn));
    batch.send();
  }

  @Override
  public TransactionBuffer receivedAcknowledgement(SessionID sessionID, TransactionID txID, NodeID remoteNode) {
    TransactionBuffer buffer = pending.remove(txID);
    if (buffer != null) {
      for (Object l : buffer.getTransaction().getTransactionCompleteListeners()) {
        ((TransactionCompleteListener) l).transactionComplete(txID);
      }
    }
    return buffer;
  }

  @Override
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    return out.print(getClass().getName()).print(" pending: " + pending.size());
  }

  @Override
  public boolean asyncFlush(LockID lockID, LockFlushCallback callback) {
    return true;
  }

  @Override
  public void flush(LockID lockID) {
  }

  @Override
  public void waitForServerToReceiveTxnsForThisLock(LockID lockID) {
  }

  @Override
  public void batchReceived(TxnBatchID batchId, Set<TransactionID> syncTxnSet, NodeID nid) {
  }

  @Override
  public void receivedBatchAcknowledgement(TxnBatchID batchID, NodeID remoteNode) {
  }

  @Override
  public void stop() {
  }

  @Override
  public void stopProcessing() {
  }

  @Override
  public void waitForAllCurrentTransactionsToComplete() {
  }

  @Override
  public void pause(NodeID remoteNode, int disconnected) {
  }

  @Override
  public void unpause(NodeID remoteNode, int disconnected) {
  }

  @Override
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
  }

  @Override
  public void shutdown() {
  }
}
