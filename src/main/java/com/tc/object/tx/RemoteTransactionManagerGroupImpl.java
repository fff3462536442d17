/*
 * Splits each client transaction across the server groups it touches and commits each piece
 * through that group's own RemoteTransactionManager, built once in the constructor. A group is
 * touched if its objects changed, its notifies fire, a DMI call targets it, or, for the
 * coordinator, new roots exist. Other calls either fan out to every per-group manager in order or
 * are routed by casting the remote NodeID to a GroupID. A HighWaterMarkManager keeps a counter and
 * a lock per group: commit locks the touched groups, bumps their counters, stamps every piece with
 * the same mark array and unlocks in a finally. Acknowledged buffers raise the group's
 * known-to-server mark, which later goes into that group's handshake message; aggregating
 * listeners count per-group completions before calling the caller's callbacks.
 */
package com.tc.object.tx;

import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.ObjectID;
import com.tc.object.ObjectLookupTable;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;
import com.tc.object.locks.LockFlushCallback;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.stats.counter.Counter;
import com.tc.stats.counter.sampled.derived.SampledRateCounter;
import com.tc.text.PrettyPrinter;
import com.tc.util.Assert;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteTransactionManagerGroupImpl implements RemoteTransactionManager {
  private final OrderedGroupIDs                                  groups;
  /**
   * One manager per group, in the order of groups; every fan-out method walks this array
   * sequentially.
   */
  private final RemoteTransactionManager[]                       transactionMgrs;
  private final ObjectLookupTable                                objectLookupTable;
  /**
   * The same managers keyed by GroupID, used to route single-group calls; a GroupID not in this
   * map yields null.
   */
  private final ConcurrentHashMap<GroupID, RemoteTransactionManager>     groupId2TxnMgr = new ConcurrentHashMap<GroupID, RemoteTransactionManager>();
  /**
   * Group that receives a piece of any transaction with new roots, even when none of its objects
   * changed.
   */
  private final GroupID                                          coordinator;
  private final SplitClientTransactionFactory                    transactionFactory;
  private final HighWaterMarkManager                             hwmm;
  /**
   * Total ack-on-exit budget, which initRemoteTxnMgrs divides evenly among the groups.
   */
  private final long                                             ackOnExitGroupTimeout;
  private final EnterpriseLockDistributionStrategy               lockDistributionStrategy;
  /**
   * Volatile so a shutdown on one thread is seen by handshake, pause and unpause calls running on
   * others.
   */
  private volatile boolean                                       isShutdown     = false;

  public RemoteTransactionManagerGroupImpl(ObjectLookupTable objectLookupTable, OrderedGroupIDs orderedGroupIDs,
                                           GroupID coordinator, TCLogger logger,
                                           TransactionBatchFactory txBatchFactory,
                                           TransactionIDGenerator transactionIDGenerator,
                                           SessionManager sessionManager,
                                           EnterpriseLockDistributionStrategy lockDistributionStrategy,
                                           DSOClientMessageChannel dsoChannel, Counter outstandingBatchesCounter,
                                           Counter pendingBatchesSize, SampledRateCounter transactionSizeCounter,
                                           SampledRateCounter transactionsPerBatchCounter, long ackOnExitGroupTimeoutMs) {
    this.objectLookupTable = objectLookupTable;
    this.groups = orderedGroupIDs;
    this.coordinator = coordinator;
    this.ackOnExitGroupTimeout = ackOnExitGroupTimeoutMs;
    // Must run after groups and ackOnExitGroupTimeout are assigned, because initRemoteTxnMgrs
    // reads both fields; it also fills groupId2TxnMgr.
    this.transactionMgrs = initRemoteTxnMgrs(logger, txBatchFactory, transactionIDGenerator, sessionManager,
                                             dsoChannel, outstandingBatchesCounter, pendingBatchesSize,
                                             transactionSizeCounter, transactionsPerBatchCounter);
    this.hwmm = new HighWaterMarkManager(orderedGroupIDs);
    this.lockDistributionStrategy = lockDistributionStrategy;
    this.transactionFactory = new SplitClientTransactionFactory();
  }

  private RemoteTransactionManagerImpl[] initRemoteTxnMgrs(TCLogger tcLogger, TransactionBatchFactory txBatchFactory,
                                                           TransactionIDGenerator transactionIDGenerator,
                                                           SessionManager sessionMgr,
                                                           DSOClientMessageChannel dsoClientChannel,
                                                           Counter outstandingBatchesCounter,
                                                           Counter pendingBatchesSize,
                                                           SampledRateCounter transactionSizeCounter,
                                                           SampledRateCounter transactionsPerBatchCounter) {
    RemoteTransactionManagerImpl[] txnMgrs = new RemoteTransactionManagerImpl[groups.length()];
    // Integer division of the total: 9000 ms over 3 groups gives 3000 ms each, 1000 ms over 3
    // gives 333, and zero or a negative total gives 0.
    long ackOnExitTimeoutMs = ackOnExitGroupTimeout <= 0 ? 0 : ackOnExitGroupTimeout / txnMgrs.length;
    for (int i = 0; i < txnMgrs.length; i++) {
      txnMgrs[i] = new RemoteTransactionManagerImpl(groups.getGroup(i), tcLogger, txBatchFactory,
                                                    transactionIDGenerator, sessionMgr, dsoClientChannel,
                                                    outstandingBatchesCounter, pendingBatchesSize,
                                                    transactionSizeCounter, transactionsPerBatchCounter,
                                                    ackOnExitTimeoutMs);
      groupId2TxnMgr.put(groups.getGroup(i), txnMgrs[i]);
    }
    return txnMgrs;
  }

  @Override
  public void commit(ClientTransaction txn) {
    final Map changes = txn.getChangeBuffers();
    final SortedMap<GroupID, Set<ObjectID>> groupIDs2ObjectIDs = objectLookupTable
        .segregateObjectIDs2Groups(changes.keySet());
    final SortedMap<GroupID, Set<ObjectID>> groupIDs2ignoredBroadcastIds = objectLookupTable
        .segregateObjectIDs2Groups(txn.getIgnoredBroadcastObjectIDs());
    final SortedMap<GroupID, List<Notify>> groupIds2Notifies = this.lockDistributionStrategy
        .segregateNotifies2Groups(txn.getNotifies());
    // A TreeSet iterates in ascending GroupID order, so lockAll takes the per-group locks in the
    // same order in every commit and two concurrent commits cannot each hold a lock the other is
    // waiting for.
    final Set<GroupID> groupIDs = new TreeSet<GroupID>();
    groupIDs.addAll(groupIds2Notifies.keySet());
    groupIDs.addAll(groupIDs2ObjectIDs.keySet());
    for (DmiDescriptor dmi : (List<DmiDescriptor>) txn.getDmiDescriptors()) {
      // The DMI receiver's group is resolved through the ordered groups, so a group that only
      // receives a DMI call still gets its own piece.
      groupIDs.add(this.groups.getGroup(dmi.getReceiverId().getGroupID()));
    }
    // New roots are the only thing that pulls in the coordinator; it is added once, only if no
    // other item already put it in the set.
    if (!groupIDs.contains(this.coordinator) && hasCoordinatorInterestedItems(txn)) {
      groupIDs.add(this.coordinator);
    }
    List txnCompleteCallbacks = txn.getTransactionCompleteListeners();
    AggregatedTransactionCompleteListener aggregateCallback = null;
    // create aggregate callback
    if (!txnCompleteCallbacks.isEmpty()) {
      // The count equals the number of pieces, and every piece gets this same listener, so the
      // caller's callbacks run once after the last piece completes: with 3 groups, the third
      // transactionComplete triggers them.
      aggregateCallback = new AggregatedTransactionCompleteListener(groupIDs.size(), txnCompleteCallbacks);
    }
    // Locks every touched group and returns one mark per known group; if the set is empty, nothing
    // is locked and the loop below commits no piece.
    long[] highWaterMarks = this.hwmm.lockIncrementAndGetHighWaterMark(groupIDs);
    try {
      for (GroupID gid : groupIDs) {
        // A group may be present for notifies, DMI or roots alone, so missing entries become empty
        // collections and every piece gets non-null sets and lists.
        Set oids = groupIDs2ObjectIDs.get(gid);
        if (oids == null) {
          oids = Collections.EMPTY_SET;
        }
        List<Notify> notifies = groupIds2Notifies.get(gid);
        if (notifies == null) {
          notifies = Collections.EMPTY_LIST;
        }
        Set<ObjectID> ignoredBroadcastIds = groupIDs2ignoredBroadcastIds.get(gid);
        if(ignoredBroadcastIds == null) {
          ignoredBroadcastIds = Collections.EMPTY_SET;
        }
        // Each piece carries the whole highWaterMarks array, including the marks of groups it does
        // not touch.
        ClientTransaction splitTxn = this.transactionFactory.newInstance(txn, this.coordinator, gid, oids, notifies,
                                                                         highWaterMarks, ignoredBroadcastIds);
        if (aggregateCallback != null) {
          splitTxn.addTransactionCompleteListener(aggregateCallback);
        }
        RemoteTransactionManager txMgr = getRemoteTransactionManager(gid);
        // The per-group locks are still held here, so pieces of concurrent commits that share a
        // group are handed over in the order their marks were incremented.
        txMgr.commit(splitTxn);
      }
    } finally {
      // Releases the locks taken above even if a commit throws part way through the groups.
      this.hwmm.unlockAll(groupIDs);
    }
  }

  @Override
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.print(getClass().getName()).flush();
    // ConcurrentHashMap iteration order is unspecified, so groups may print in any order.
    for (Map.Entry<GroupID, RemoteTransactionManager> entry : this.groupId2TxnMgr.entrySet()) {
      out.indent().print("GroupID: ").print(entry.getKey());
      out.indent().print(entry.getValue()).flush();
      out.duplicateAndIndent().print("RemoteTransactionManager ").visit(entry.getValue()).flush();
    }
    return out;
  }

  private RemoteTransactionManager getRemoteTransactionManager(GroupID gid) {
    return this.groupId2TxnMgr.get(gid);
  }

  private boolean hasCoordinatorInterestedItems(ClientTransaction txn) {
    return !txn.getNewRoots().isEmpty();
  }

  @Override
  public void flush(LockID lockID) {
    // Flushes one group after another; the call returns only after every manager's flush returns.
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.flush(lockID);
    }
  }

  @Override
  public void waitForServerToReceiveTxnsForThisLock(LockID lock) {
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.waitForServerToReceiveTxnsForThisLock(lock);
    }
  }

  @Override
  public void batchReceived(TxnBatchID batchId, Set<TransactionID> syncTxnSet, NodeID nid) {
    // The node must be a GroupID; any other NodeID type makes this cast throw ClassCastException.
    RemoteTransactionManager transactionMgr = getRemoteTransactionManager((GroupID) nid);
    transactionMgr.batchReceived(batchId, syncTxnSet, nid);
  }

  @Override
  public boolean asyncFlush(LockID lockID, LockFlushCallback callback) {
    if (callback == null) {
      // Without a callback, it stops at the first group that is not flushed and returns false;
      // later groups are not asked.
      for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
        if (!transactionMgr.asyncFlush(lockID, null)) return false;
      }
      return true;
    }
    // Example with 3 groups where two flush at once: remaining goes 3, 2, 1 and the method returns
    // false; when the third group later calls transactionsForLockFlushed, the count reaches 0 and
    // the caller's callback runs. If all three flush at once, remaining is 0, true is returned and
    // the callback is never invoked.
    int remaining = this.groups.length();
    AggregatedLockFlushCallback aggregator = new AggregatedLockFlushCallback(this.groups.length(), callback);

    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      boolean flushed = transactionMgr.asyncFlush(lockID, aggregator);
      if (flushed) remaining = aggregator.decrement();
    }
    return remaining == 0;
  }

  @Override
  public TransactionBuffer receivedAcknowledgement(SessionID sessionID, TransactionID txID, NodeID remoteNode) {

    GroupID gid = (GroupID) remoteNode;
    // The cast relies on the per-group manager returning a TransactionBufferForGroups, which
    // carries the marks stamped at commit.
    TransactionBatchGroupWriter.TransactionBufferForGroups tb = (TransactionBatchGroupWriter.TransactionBufferForGroups) getRemoteTransactionManager(gid)
        .receivedAcknowledgement(sessionID, txID, remoteNode);
    // A null buffer leaves the known-to-server marks unchanged.
    if (tb != null) {
      long[] highWaterMark = tb.getHighWaterMarkForGroups();
      this.hwmm.incrementHighWaterMarkKnownToServer(gid, highWaterMark);
    }
    return tb;
  }

  @Override
  public void receivedBatchAcknowledgement(TxnBatchID txnBatchID, NodeID remoteNode) {
    getRemoteTransactionManager((GroupID) remoteNode).receivedBatchAcknowledgement(txnBatchID, remoteNode);
  }

  @Override
  public void stop() {
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.stop();
    }
  }

  @Override
  public void stopProcessing() {
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.stopProcessing();
    }
  }

  @Override
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    if (this.isShutdown) { return; }
    // A handshake belongs to a single group; ALL_GROUPS has no entry in groupId2TxnMgr.
    Assert.assertFalse(GroupID.ALL_GROUPS.equals(remoteNode));
    RemoteTransactionManager rtm = this.groupId2TxnMgr.get(remoteNode);
    rtm.initializeHandshake(thisNode, remoteNode, handshakeMessage);
    // Writes the highest mark this group has acknowledged into the same handshake message the
    // group's manager has just initialized.
    this.hwmm.initializeHandshake((GroupID) remoteNode, handshakeMessage);
  }

  @Override
  public void pause(NodeID remoteNode, int disconnected) {
    if (this.isShutdown) { return; }
    // ALL_GROUPS pauses every manager, each receiving ALL_GROUPS as the node; any other node
    // pauses only its own group.
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      pauseAll(remoteNode, disconnected);
    } else {
      RemoteTransactionManager rtm = this.groupId2TxnMgr.get(remoteNode);
      rtm.pause(remoteNode, disconnected);
    }
  }

  private void pauseAll(NodeID remoteNode, int disconnected) {
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.pause(remoteNode, disconnected);
    }
  }

  @Override
  public void shutdown() {
    // Set before the managers are shut down, so handshake, pause and unpause calls arriving during
    // shutdown already return early.
    this.isShutdown = true;
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.shutdown();
    }
  }

  @Override
  public void unpause(NodeID remoteNode, int disconnected) {
    if (this.isShutdown) return;
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      unpauseAll(remoteNode, disconnected);
    } else {
      RemoteTransactionManager rtm = this.groupId2TxnMgr.get(remoteNode);
      rtm.unpause(remoteNode, disconnected);
    }
  }

  private void unpauseAll(NodeID remoteNode, int disconnected) {
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.unpause(remoteNode, disconnected);
    }
  }

  @Override
  public void waitForAllCurrentTransactionsToComplete() {
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.waitForAllCurrentTransactionsToComplete();
    }
  }

  /**
   * Turns one flush callback per group into a single call to the caller's callback once every
   * group has reported.
   */
  private static final class AggregatedLockFlushCallback implements LockFlushCallback {
    private final AtomicInteger  count;
    private final LockFlushCallback callback;

    public AggregatedLockFlushCallback(int count, LockFlushCallback callback) {
      this.count = new AtomicInteger(count);
      this.callback = callback;
    }

    /**
     * Used both by asyncFlush for groups that flushed at once and by the callback path; dropping
     * below zero means more reports than groups and throws AssertionError.
     */
    public int decrement() {
      int currentCount = this.count.decrementAndGet();
      if (currentCount < 0) { throw new AssertionError("currentCount is less than zero, currentCount = " + currentCount); }
      return currentCount;
    }

    @Override
    public void transactionsForLockFlushed(LockID id) {
      int currentCount = decrement();
      // Only the report that brings the count to exactly zero calls through, so when the last
      // group flushed at once, asyncFlush's true return replaces the callback.
      if (currentCount == 0) {
        this.callback.transactionsForLockFlushed(id);
      }
    }

  }

  private static final class AggregatedTransactionCompleteListener implements TransactionCompleteListener {

    private final AtomicInteger                count;
    private final List<TransactionCompleteListener>         callbacks;

    public AggregatedTransactionCompleteListener(int count, List<TransactionCompleteListener> callbacks) {
      this.count = new AtomicInteger(count);
      this.callbacks = callbacks;
    }

    /**
     * Counts down one completion per piece and throws AssertionError if more pieces complete than
     * were counted.
     */
    public int decrement() {
      int currentCount = this.count.decrementAndGet();
      if (currentCount < 0) { throw new AssertionError("currentCount is less than zero, currentCount = "
                                                       + currentCount); }
      return currentCount;
    }

    @Override
    public void transactionComplete(TransactionID txnID) {
      int currentCount = decrement();
      if (currentCount == 0) {
        // Calls every listener of the original transaction once, with the ID of the piece whose
        // completion reached zero.
        for (TransactionCompleteListener l : this.callbacks) {
          l.transactionComplete(txnID);
        }
      }
    }

  }

  /**
   * Keeps one token per group in ascending group order, with a map for lookup by GroupID; both
   * hold the same token objects.
   */
  private static final class HighWaterMarkManager {
    private final HighWaterMarkToken[]                     highWaterMarkTokens;
    private final ConcurrentHashMap<GroupID, HighWaterMarkToken> groups2Tokens = new ConcurrentHashMap<GroupID, HighWaterMarkToken>();

    public HighWaterMarkManager(OrderedGroupIDs orderedGroupIDs) {
      GroupID[] groupIDs = orderedGroupIDs.getGroupIDs();
      // Group IDs must be strictly ascending; duplicates or unsorted input fail Assert.eval here.
      assertOrdered(groupIDs);
      this.highWaterMarkTokens = new HighWaterMarkToken[groupIDs.length];
      for (int i = 0; i < groupIDs.length; i++) {
        this.highWaterMarkTokens[i] = new HighWaterMarkToken(groupIDs[i], orderedGroupIDs.getGroupIDIndex(groupIDs[i]));
        this.groups2Tokens.put(groupIDs[i], this.highWaterMarkTokens[i]);
      }
    }

    public void initializeHandshake(GroupID groupID, ClientHandshakeMessage handshakeMessage) {
      // Reads 0 until an acknowledgement has raised this group's known-to-server mark.
      long lastKnownServerHighWaterMark = this.groups2Tokens.get(groupID).getLastKnownServerHighWaterMark();
      handshakeMessage.setServerHighWaterMark(lastKnownServerHighWaterMark);
    }

    public void incrementHighWaterMarkKnownToServer(GroupID gid, long[] highWaterMark) {
      this.groups2Tokens.get(gid).incrementHighWaterMarkKnownToServer(highWaterMark);
    }

    /**
     * Example with groups A, B, C at marks 4, 7, 2 and a commit touching A and C: A and C are
     * locked and the result is [5, 7, 3]. The locks stay held until the caller runs unlockAll with
     * the same set.
     */
    public long[] lockIncrementAndGetHighWaterMark(Set<GroupID> groups) {
      lockAll(groups);
      // Indexed by token position, so the array holds one entry for every known group, not only
      // the touched ones.
      long[] waterMark = new long[this.highWaterMarkTokens.length];
      for (int i = 0; i < waterMark.length; i++) {
        boolean contained = groups.contains(this.highWaterMarkTokens[i].getGroupID());
        if (contained) {
          waterMark[i] = this.highWaterMarkTokens[i].incrementAndGetHighWaterMark();
        } else {
          waterMark[i] = this.highWaterMarkTokens[i].getHighWaterMark();
        }
      }
      return waterMark;
    }

    private void lockAll(Set<GroupID> groups) {
      // Locks in the iteration order of the given set; commit passes a TreeSet, which gives
      // ascending order.
      for (GroupID groupID : groups) {
        this.groups2Tokens.get(groupID).lock();
      }
    }

    public void unlockAll(Set<GroupID> groups) {
      // Must receive the same set that was locked, since ReentrantLock.unlock throws
      // IllegalMonitorStateException for a lock the thread does not hold.
      for (GroupID groupID : groups) {
        this.groups2Tokens.get(groupID).unlock();
      }
    }

    private void assertOrdered(GroupID[] groupIDs) {
      for (int i = 1; i < groupIDs.length; i++) {
        Assert.eval(groupIDs[i - 1].compareTo(groupIDs[i]) < 0);
      }
    }
  }

  /**
   * Per-group state: the mark handed out at commit, the highest mark the server has acknowledged,
   * and the lock that serializes commits touching this group.
   */
  private final static class HighWaterMarkToken {

    private final GroupID       groupID;
    /**
     * Incremented only while lock is held, by lockIncrementAndGetHighWaterMark.
     */
    private final AtomicLong    waterMark;
    private final ReentrantLock lock;
    /**
     * Position of this group in the ordered groups, used to pick this group's entry from an
     * acknowledged mark array.
     */
    private final int           groupIndex;
    private final AtomicLong    waterMarkKnownToServer;

    public HighWaterMarkToken(GroupID groupID, int groupIndex) {
      this.groupID = groupID;
      this.groupIndex = groupIndex;
      this.waterMark = new AtomicLong(0);
      this.waterMarkKnownToServer = new AtomicLong(0);
      this.lock = new ReentrantLock();
    }

    /**
     * Only ever raises the value: with 5 known, an acknowledged 8 sets 8 and an acknowledged 3
     * leaves 5. The loop retries when another thread changes the value between get and
     * compareAndSet.
     */
    public void incrementHighWaterMarkKnownToServer(long[] highWaterMark) {
      long hwmFromAckedTxn = highWaterMark[this.groupIndex];
      boolean update = false;
      do {
        long lastKnown = this.waterMarkKnownToServer.get();
        if (lastKnown < hwmFromAckedTxn) {
          update = this.waterMarkKnownToServer.compareAndSet(lastKnown, hwmFromAckedTxn);
        } else update = true;
      } while (!update);
    }

    public void lock() {
      this.lock.lock();
    }

    public void unlock() {
      this.lock.unlock();
    }

    public long getLastKnownServerHighWaterMark() {
      return this.waterMarkKnownToServer.get();
    }

    public long getHighWaterMark() {
      return this.waterMark.get();
    }

    public long incrementAndGetHighWaterMark() {
      return this.waterMark.incrementAndGet();
    }

    public GroupID getGroupID() {
      return this.groupID;
    }
  }

}
