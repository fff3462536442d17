/*
 * Holds back incoming transaction batches from each source node until the watermarks known from
 * every group in the ordered group list cover each transaction's own high-water-mark vector, then
 * hands the ready transactions to the transaction batch manager. A lazily created WaterMarkFilter
 * per source node keeps one watermark slot per group and a FIFO of held batches. A new batch first
 * raises this group's slot and may queue one broadcast request on a sink; the broadcast stage
 * later sends that value to all active servers. Watermarks received from other groups raise their
 * slot and release held batches in arrival order. initializeContext must run before any batch or
 * watermark call, because the filters are built with the sink and batch manager it sets.
 */
package com.tc.objectserver.tx;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.l2.msg.AATransactionWaterMarkMessage;
import com.tc.l2.msg.AATransactionWaterMarkMessageFactory;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.groups.GroupEventsListener;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.GroupManager;
import com.tc.object.tx.ServerTransactionID;
import com.tc.objectserver.context.AATransactionWaterMarkNotifyBroadcastContext;
import com.tc.objectserver.context.AATransactionWaterMarkNotifyContext;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.objectserver.impl.AAObjectRequestManager;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.tc.util.concurrent.ThreadUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AATransactionManagerImpl implements AATransactionManager, PostInit, GroupEventsListener, PrettyPrintable {

  private static final TCLogger                          logger           = TCLogging
                                                                              .getLogger(AATransactionManagerImpl.class);

  /**
   * One filter per source node, created on first batch or watermark for that node and removed only
   * by shutdownNode.
   */
  private final ConcurrentHashMap<NodeID, WaterMarkFilter> filters          = new ConcurrentHashMap<NodeID, WaterMarkFilter>();

  private TransactionBatchManager transactionBatchManager;
  private AAObjectRequestManager  aaObjectRequestManager;
  private GroupManager            activeServerGroupManager;
  private final OrderedGroupIDs   orderedGroupIDs;
  private final GroupID           thisGroupID;
  /**
   * Position of this group in the ordered list; it selects the local slot of every filter's
   * watermark array and of each transaction's vector.
   */
  private final int               groupIndex;
  private Sink                    aaTxnWatermarkBroadcastSink;

  /**
   * Shared by every filter: counts held PendingBatches entries, raised in addPending and lowered
   * when an entry is released or cleared.
   */
  private final AtomicInteger                            totalHeldupBatches = new AtomicInteger(0);

  public AATransactionManagerImpl(GroupID thisGroupID, OrderedGroupIDs orderedGroupIds) {
    this.thisGroupID = thisGroupID;
    this.orderedGroupIDs = orderedGroupIds;
    this.groupIndex = orderedGroupIds.getGroupIDIndex(thisGroupID);
    // The index is used directly as an array index, so a group missing from the ordered list is
    // rejected here.
    if (groupIndex == -1) { throw new AssertionError("groupIndex cannot equal -1"); }
  }

  @Override
  public void initializeContext(ConfigurationContext context) {
    EnterpriseServerConfigurationContext escc = (EnterpriseServerConfigurationContext) context;
    // Both stages must be registered under these names; watermark messages from other servers are
    // routed to the receive stage below.
    aaTxnWatermarkBroadcastSink = escc.getStage("aa_transaction_watermark_broadcast_stage").getSink();
    Sink aaTxnWatermarkReceiveSink = escc.getStage("aa_transaction_watermark_receive_stage").getSink();
    this.transactionBatchManager = escc.getTransactionBatchManager();
    this.activeServerGroupManager = escc.getActiveServerGroupManager();
    this.activeServerGroupManager.registerForGroupEvents(this);
    this.activeServerGroupManager.routeMessages(AATransactionWaterMarkMessage.class, aaTxnWatermarkReceiveSink);
    this.aaObjectRequestManager = (AAObjectRequestManager) escc.getObjectRequestManager();
  }

  @Override
  public boolean shutdownNode(NodeID nodeID) {
    WaterMarkFilter dead = filters.get(nodeID);
    // Polls without removing the filter, so batches can still arrive meanwhile. Count runs 2
    // through 21 in the body, so there are at most 20 sleeps of 100 ms (about two seconds) and a
    // warning at counts 10 and 20.
    for (int count = 1; dead != null && !dead.noPendingBatches() && count++ <= 20;) {
      if (count % 10 == 0) {
        logger.warn("Still waiting for some pending transactions to go thru high water mark filter for " + nodeID
                    + "  " + dead);
      }
      ThreadUtil.reallySleep(100);
    }
    // Whatever is still held after the wait is dropped and subtracted from the shared count; the
    // method returns true in every case.
    dead = filters.remove(nodeID);
    if (dead != null && !dead.noPendingBatches()) {
      logger.info("Clearing non-empty filter entry for " + nodeID + " : " + dead);
      dead.clearPendingBatches();
    }
    return true;
  }

  @Override
  public void nodeJoined(NodeID groupID) {
    // Send water marks for each known clients to this newly joined node
    for (NodeID client : filters.keySet()) {
      // Queues one notify context per known client, so the joining server receives this group's
      // current local watermark for each of them.
      aaTxnWatermarkBroadcastSink.add(new AATransactionWaterMarkNotifyContext(groupID, client));
    }
  }

  @Override
  public void nodeLeft(NodeID groupID) {
    // NOP
  }

  @Override
  public void addTransactionBatch(TransactionBatchContext batchContext) {
    // The object request manager learns of the batch's new objects before any of its transactions
    // are held back.
    aaObjectRequestManager.notifyIncomingNewObjects(batchContext.getTransactionIDs(), batchContext.getNewObjectIDs());
    WaterMarkFilter filter = getOrCreateWaterMarkFilterFor(batchContext.getSourceNodeID());
    filter.addTransactionBatch(batchContext);
  }

  @Override
  public void broadcastWatermarkFor(NodeID nodeID) {
    WaterMarkFilter filter = filters.get(nodeID);
    if (filter != null) {
      filter.broadcastWatermark(activeServerGroupManager);
    } else {
      logger.warn("broadcastWatermark: WaterMarkFilter is null for " + nodeID);
    }
  }

  @Override
  public void notifyWatermarkFor(NodeID groupID, NodeID clientID) {
    WaterMarkFilter filter = filters.get(clientID);
    if (filter != null) {
      filter.notifyWatermark(activeServerGroupManager, groupID);
    } else {
      logger.warn("notifyWatermark: WaterMarkFilter is null for " + clientID + "," + groupID);
    }
  }

  @Override
  public void updateHighWaterMark(GroupID groupID, NodeID nodeID, long highWatermark) {
    // A watermark for a node with no batches yet still creates a filter, so the value is kept for
    // when its batches arrive.
    WaterMarkFilter filter = getOrCreateWaterMarkFilterFor(nodeID);
    filter.updateHighWaterMark(groupID, highWatermark);
  }

  @Override
  public void notifyServerHighWaterMark(NodeID nodeID, long serverHighWaterMark) {
    WaterMarkFilter filter = getOrCreateWaterMarkFilterFor(nodeID);
    filter.updateLocalWatermark(serverHighWaterMark);
  }

  @Override
  public int getTotalHeldupBatchesCount() {
    return totalHeldupBatches.get();
  }

  /**
   * Assumes a filter already exists for the node. Otherwise filters.get returns null.
   */
  long[] getHighWaterMarksFor(NodeID sourceNodeID) {
    // Each slot is read on its own, so the copy is not one atomic snapshot across groups.
    return filters.get(sourceNodeID).getHighWaterMarks();
  }

  private WaterMarkFilter getOrCreateWaterMarkFilterFor(NodeID sourceNodeID) {
    WaterMarkFilter existing = filters.get(sourceNodeID);
    if (existing == null) {
      // If two threads race, both may build a filter but only the one stored by putIfAbsent is
      // returned; the other is discarded.
      WaterMarkFilter previous = filters.putIfAbsent(sourceNodeID, existing = new WaterMarkFilter(sourceNodeID, orderedGroupIDs,
                                                                                                 thisGroupID,
                                                                                                 transactionBatchManager,
                                                                                                 aaTxnWatermarkBroadcastSink,
                                                                                                 groupIndex,
                                                                                                 totalHeldupBatches));
      return previous != null ? previous : existing;
    }
    return existing;
  }

  @Override
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.print(getClass().getName()).flush();
    out.indent().print("Heldback transactions : " + this.totalHeldupBatches.get()).flush();
    for (WaterMarkFilter waterMarkFilter : filters.values()) {
      out.visit(waterMarkFilter).flush();
    }
    return out;
  }

  private static final class WaterMarkFilter implements PrettyPrintable {
    private final NodeID                    nodeID;
    private final GroupID                   groupID;
    private final OrderedGroupIDs orderedGroupIDs;
    private final TransactionBatchManager   batchManager;
    private final int                       groupIndex;

    /**
     * Guarded by this filter's monitor. Batches stay in arrival order and only the head entry can
     * have had some transactions released.
     */
    private final List<PendingBatches>      pendingBatches     = new LinkedList<PendingBatches>();
    /**
     * One slot per group in ordered-list order; every update goes through a compare-and-set loop
     * that only raises the value.
     */
    private final AtomicLong[]              highWaterMark;
    /**
     * Set when a broadcast context is queued and cleared when broadcastWatermark runs, so at most
     * one such context is queued per filter at a time.
     */
    private final AtomicBoolean             broadCastPending   = new AtomicBoolean(false);
    private final Sink                      aaTxnWatermarkBroadcastSink;
    /**
     * The local value last sent to all servers, used to skip a send when nothing has risen.
     */
    private final AtomicLong                lastBroadcasted    = new AtomicLong(0);

    private final AtomicInteger             heldupBatchesCount;

    public WaterMarkFilter(NodeID nodeID, OrderedGroupIDs orderedGroupIDs, GroupID thisGroupID,
                           TransactionBatchManager transactionBatchManager, Sink aaTxnWatermarkBroadcastSink,
                           int groupIndex, AtomicInteger totalHeldupBatches) {
      this.nodeID = nodeID;
      this.orderedGroupIDs = orderedGroupIDs;
      this.groupID = thisGroupID;
      this.batchManager = transactionBatchManager;
      this.aaTxnWatermarkBroadcastSink = aaTxnWatermarkBroadcastSink;
      this.groupIndex = groupIndex;
      heldupBatchesCount = totalHeldupBatches;
      this.highWaterMark = initializeHighWaterMark(orderedGroupIDs);
    }

    private AtomicLong[] initializeHighWaterMark(OrderedGroupIDs orderedGroups) {
      GroupID[] groups = orderedGroups.getGroupIDs();
      AtomicLong[] waterMarks = new AtomicLong[groups.length];
      for (int i = 0; i < waterMarks.length; i++) {
        waterMarks[i] = new AtomicLong(0);
      }
      return waterMarks;
    }

    public synchronized boolean noPendingBatches() {
      return pendingBatches.isEmpty();
    }

    synchronized void clearPendingBatches() {
      heldupBatchesCount.addAndGet(-pendingBatches.size());
      pendingBatches.clear();
    }

    long[] getHighWaterMarks() {
      long[] hwm = new long[highWaterMark.length];
      for (int i = 0; i < hwm.length; i++) {
        hwm[i] = highWaterMark[i].get();
      }
      return hwm;
    }

    /**
     * Sends this group's local watermark for the node to a single server; a send failure is only
     * logged.
     */
    public void notifyWatermark(GroupManager activeServerGroupManager, NodeID gid) {
      long localHighWatermark = highWaterMark[groupIndex].get();
      AATransactionWaterMarkMessage message = AATransactionWaterMarkMessageFactory.createMessage(this.groupID,
                                                                                                 nodeID,
                                                                                                 localHighWatermark);
      try {
        activeServerGroupManager.sendTo(gid, message);
      } catch (GroupException e) {
        logger.warn("Error notifying high watermark", e);
      }
    }

    public void updateHighWaterMark(GroupID gid, long gidsHighWaterMark) {
      int idx = orderedGroupIDs.getGroupIDIndex(gid);
      long current = highWaterMark[idx].get();
      // A lower value is logged and not applied: with current 7 and received 5, the loop below is
      // skipped and the slot stays 7, but held batches are still re-checked.
      if (current > gidsHighWaterMark) {
        logger.warn("High Watermark received  " + gidsHighWaterMark + " is less than current " + current + " for group "
                    + gid + " nodeID " + nodeID + ", Ignoring ...");
      }
      // Retries if another thread changed the slot between read and set; stops once the slot is at
      // least the received value.
      while (current < gidsHighWaterMark && !highWaterMark[idx].compareAndSet(current, gidsHighWaterMark)) {
        current = highWaterMark[idx].get();
      }
      processPending();
    }

    /**
     * Walks from the head, releasing ready transactions of each entry, and stops at the first
     * entry that still holds some, so a later batch never overtakes an earlier one. Emptied
     * entries are removed and the shared count lowered.
     */
    private synchronized void processPending() {
      for (Iterator<PendingBatches> i = pendingBatches.iterator(); i.hasNext();) {
        PendingBatches pb = i.next();
        processPending(pb);
        if (!pb.isEmpty()) {
          break;
        } else {
          i.remove();
          heldupBatchesCount.decrementAndGet();
        }
      }
    }

    /**
     * Releases the leading run of transactions whose vectors are covered, removing them from the
     * entry's list, and stops at the first blocked one so order within the batch is kept.
     */
    private void processPending(PendingBatches pb) {
      List<ServerTransaction> passThruTxns = new LinkedList<ServerTransaction>();
      List<ServerTransaction> txnsInBatch = pb.getTxns();
      Set<ServerTransactionID> tids = new HashSet<ServerTransactionID>(txnsInBatch.size());
      for (Iterator<ServerTransaction> i = txnsInBatch.iterator(); i.hasNext();) {
        ServerTransaction txn = i.next();
        if (canPassThru(txn.getHighWaterMarks())) {
          passThruTxns.add(txn);
          tids.add(txn.getServerTransactionID());
          i.remove();
        } else {
          break;
        }
      }
      passThru(tids, passThruTxns, pb.getBatchReader());
    }

    public void broadcastWatermark(GroupManager activeServerGroupManager) {
      // Cleared before reading the slot, so an update arriving during the send can queue another
      // broadcast.
      broadCastPending.set(false);
      long localHighWatermark = highWaterMark[groupIndex].get();
      // Sends only when the local value rose since the last send: last sent 10 and local 12 sends
      // 12; a second call at 12 sends nothing.
      if (lastBroadcasted.getAndSet(localHighWatermark) < localHighWatermark) {
        AATransactionWaterMarkMessage message = AATransactionWaterMarkMessageFactory.createMessage(this.groupID,
                                                                                                   nodeID,
                                                                                                   localHighWatermark);
        activeServerGroupManager.sendAll(message);
      }
    }

    public void addTransactionBatch(TransactionBatchContext batchContext) {
      // The local slot is raised first, so the local component of the batch's last transaction is
      // already covered when the check runs.
      updateLocalWatermark(batchContext);
      checkAndPassThru(batchContext);
    }

    /**
     * Synchronized so a new batch and a release of held batches cannot interleave on the pending
     * list.
     */
    private synchronized void checkAndPassThru(TransactionBatchContext batchContext) {
      List<ServerTransaction> txnsInBatch = batchContext.getTransactions();
      LinkedList<ServerTransaction> passThruTxns = new LinkedList<ServerTransaction>();
      Set<ServerTransactionID> tids = new HashSet<ServerTransactionID>(txnsInBatch.size());
      for (Iterator<ServerTransaction> i = txnsInBatch.iterator(); i.hasNext();) {
        ServerTransaction txn = i.next();
        // Any held entry makes the whole rest of the batch wait. The stored list is the batch's
        // own list, from which the released prefix has already been removed.
        if (!pendingBatches.isEmpty() || !canPassThru(txn.getHighWaterMarks())) {
          addPending(batchContext, txnsInBatch);
          break;
        }
        tids.add(txn.getServerTransactionID());
        passThruTxns.add(txn);
        i.remove();
      }
      passThru(tids, passThruTxns, batchContext.getTransactionBatchReader());
    }

    private void addPending(TransactionBatchContext batchContext, List<ServerTransaction> txnsInBatch) {
      pendingBatches.add(new PendingBatches(batchContext.getTransactionBatchReader(), txnsInBatch));
      heldupBatchesCount.incrementAndGet();
    }

    private void passThru(Set<ServerTransactionID> tids, List<ServerTransaction> passThruTxns,
                          TransactionBatchReader transactionBatchReader) {
      // Nothing is sent when no transaction was released.
      if (!passThruTxns.isEmpty()) {
        // A fully released batch is passed with its reader unchanged; a partial release passes
        // only the backing buffers spanning its first and last released transaction IDs.
        if (passThruTxns.size() == transactionBatchReader.getNumberForTxns()) {
          batchManager.processTransactions(new IncomingTransactionBatchContext(nodeID, tids, transactionBatchReader,
                                                                               passThruTxns, Collections.EMPTY_SET));
        } else {
          ServerTransactionID first = passThruTxns.get(0).getServerTransactionID();
          ServerTransactionID last = passThruTxns.get(passThruTxns.size() - 1).getServerTransactionID();
          batchManager.processTransactions(new IncomingTransactionBatchContext(nodeID, tids, transactionBatchReader,
                                                                               passThruTxns, Collections.EMPTY_SET,
                                                                               transactionBatchReader
                                                                                   .getBackingBuffers(first, last)));
        }
      }
    }

    /**
     * True only when every slot of the transaction's vector is at most the filter's slot: vector
     * [3,8] against filter [3,7] is held until slot 1 reaches 8. An empty vector always passes.
     */
    private boolean canPassThru(long[] highWater) {
      for (int i = 0; i < highWater.length; i++) {
        if (highWater[i] > this.highWaterMark[i].get()) { return false; }
      }
      return true;
    }

    public void updateLocalWatermark(TransactionBatchContext batchContext) {
      List<ServerTransaction> txnsInBatch = batchContext.getTransactions();
      // Uses the batch's last transaction; an empty batch would throw IndexOutOfBoundsException
      // here.
      ServerTransaction lastTxn = txnsInBatch.get(txnsInBatch.size() - 1);
      this.updateLocalWatermark(lastTxn.getHighWaterMarks()[groupIndex]);
    }

    public void updateLocalWatermark(long newLocalWaterMark) {
      AtomicLong localHighWaterMark = highWaterMark[groupIndex];
      long lastLocalWaterMark = localHighWaterMark.get();
      while (lastLocalWaterMark < newLocalWaterMark
             && !highWaterMark[groupIndex].compareAndSet(lastLocalWaterMark, newLocalWaterMark)) {
        lastLocalWaterMark = localHighWaterMark.get();
      }
      // After the loop, lastLocalWaterMark is still below the new value only if this thread's
      // compare-and-set won; if another thread raised the slot as far, no broadcast is queued.
      if (lastLocalWaterMark < newLocalWaterMark && broadCastPending.compareAndSet(false, true)) {
        aaTxnWatermarkBroadcastSink.add(new AATransactionWaterMarkNotifyBroadcastContext(nodeID));
      }
    }

    @Override
    public synchronized PrettyPrinter prettyPrint(PrettyPrinter out) {
      out.indent().print("WaterMarkFilter: " + nodeID).flush();
      out.duplicateAndIndent().indent().print("GroupID: " + groupID).flush();
      out.duplicateAndIndent().indent().print("MyIndex: " + groupIndex).flush();
      out.duplicateAndIndent().indent().print("HighWaterMark: " + Arrays.toString(getHighWaterMarks())).flush();
      out.duplicateAndIndent().indent().print("PendingBatches: " + pendingBatches.size()).flush();
      for (PendingBatches pb : pendingBatches) {
        out.duplicateAndIndent().duplicateAndIndent().indent().print("BatchedServerTxns: " + pb.toString()).flush();
      }
      return out;
    }

    @Override
    public synchronized String toString() {
      // Pending entries are listed only when there are between 1 and 49 of them; otherwise just
      // the count is printed.
      return "WaterMarkFiler [ " + this.nodeID + " ] = High Water Mark : " + Arrays.toString(getHighWaterMarks())
             + " PendingBatches = "
             + (pendingBatches.size() + (pendingBatches.size() > 0 && pendingBatches.size() < 50 ? ". "
                                                                                                + pendingBatches
                                                                                                    .toString() : ""));
    }
  }

  /**
   * Pairs a batch reader with the list of that batch's transactions still held; processPending
   * removes released ones from this same list.
   */
  private static final class PendingBatches {
    private final List<ServerTransaction> txns;
    private final TransactionBatchReader  batchReader;

    public PendingBatches(TransactionBatchReader batchReader, List<ServerTransaction> txns) {
      this.batchReader = batchReader;
      this.txns = txns;
    }

    public boolean isEmpty() {
      return txns.isEmpty();
    }

    public TransactionBatchReader getBatchReader() {
      return batchReader;
    }

    public List<ServerTransaction> getTxns() {
      return txns;
    }

    private NodeID getNodeID() {
      return batchReader.getNodeID();
    }

    @Override
    public String toString() {
      return "{PendingBatch:: NodeID: " + getNodeID() + " BatchID:" + getBatchReader().getBatchID() + " Txns:"
             + getTxns().toString() + "}";
    }

  }

}
