/*
 * Drives the copying of search index files from this server to other L2 nodes and tracks each
 * node's progress through a small state machine. addL2 registers an L2IndexStateImpl per node and,
 * once the transactions currently in the system complete, moves it to READY_TO_SYNC; nodes that
 * joined uninitialized take an index snapshot and queue its files, others are reported in sync at
 * once. initiateIndexSync then streams the queued files in chunks, and receivedAck frees
 * acknowledged bytes and resumes sending, keeping unacknowledged bytes near MAX_PENDING. After the
 * last chunk the snapshot is released and, after a second wait for transactions, the node reaches
 * IN_SYNC; listeners hear of each step, and messaging or I/O failures zap the node.
 */
package com.tc.objectserver.search;

import com.tc.l2.ha.L2HAZapNodeRequestProcessor;
import com.tc.l2.msg.IndexSyncMessage;
import com.tc.l2.msg.IndexSyncMessageFactory;
import com.tc.l2.objectserver.L2IndexState;
import com.tc.l2.objectserver.L2IndexStateListener;
import com.tc.l2.objectserver.L2IndexStateManager;
import com.tc.l2.state.StateManager;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.NodeID;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.GroupManager;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.objectserver.tx.TxnsInSystemCompletionListener;
import com.tc.properties.TCPropertiesImpl;
import com.tc.util.Assert;
import com.tc.util.State;
import com.tc.util.concurrent.CopyOnWriteArrayMap;
import com.tc.util.sequence.SequenceGenerator;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.IndexFile;
import com.terracottatech.search.SyncSnapshot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class L2IndexStateManagerImpl implements L2IndexStateManager {
  private static final TCLogger             logger      = TCLogging.getLogger(L2IndexStateManagerImpl.class);

  private final IndexHACoordinator          indexHACoordinator;

  /**
   * Maps each NodeID to its L2IndexStateImpl; addL2 locks it so the duplicate check and the insert
   * happen as one step.
   */
  private final CopyOnWriteArrayMap         nodes       = new CopyOnWriteArrayMap();
  private final CopyOnWriteArrayList<L2IndexStateListener> listeners = new CopyOnWriteArrayList<L2IndexStateListener>();

  private final ServerTransactionManager    transactionManager;
  private final SequenceGenerator           indexSequenceGenerator;
  private final GroupManager                groupManager;

  public L2IndexStateManagerImpl(IndexHACoordinator indexHACoordinator,
                                 ServerTransactionManager transactionManager,
                                 SequenceGenerator sequenceGenerator,
                                 GroupManager groupManager) {
    this.indexHACoordinator = indexHACoordinator;
    this.transactionManager = transactionManager;
    this.indexSequenceGenerator = sequenceGenerator;
    this.groupManager = groupManager;
  }

  public void registerForL2IndexStateChangeEvents(L2IndexStateListener listener) {
    listeners.add(listener);
  }

  public void removeL2(NodeID nodeID) {
    // Removal releases the node's snapshot and closes any file still open, so a departing node
    // does not keep index resources held.
    L2IndexStateImpl l2State = (L2IndexStateImpl) nodes.remove(nodeID);
    if (l2State == null) {
      logger.warn("L2State not found for " + nodeID);
      return;
    }
    l2State.release();
  }

  public boolean addL2(NodeID nodeID, State state) {
    L2IndexStateImpl l2State;
    synchronized (nodes) {
      l2State = (L2IndexStateImpl) nodes.get(nodeID);
      if (l2State != null) {
        logger.warn("L2State already present for " + nodeID + ". " + l2State + " IGNORING addL2(" + state + ")");
        // A duplicate add leaves the existing state untouched and reports false to the caller.
        return false;
      }
      l2State = new L2IndexStateImpl(nodeID, state, indexHACoordinator);
      nodes.put(nodeID, l2State);
    }
    // move to READY_TO_SYNC only once the transactions in the system have completed
    final L2IndexStateImpl _l2State = l2State;
    transactionManager.callBackOnTxnsInSystemCompletion(new TxnsInSystemCompletionListener() {
      public void onCompletion() {
        _l2State.moveToReadyToSyncState();
      }
    });
    return true;
  }

  public void initiateIndexSync(NodeID nodeID) {
    L2IndexStateImpl l2State = (L2IndexStateImpl) nodes.get(nodeID);
    if (l2State != null) {
      try {
        l2State.initiateIndexSync();
      } catch (IOException e) {
        logger.error(e);
        // A failure to open or send drops the node from the group rather than leaving its sync
        // half done.
        groupManager.zapNode(nodeID, 2,
                             "Error intiating index sync." + L2HAZapNodeRequestProcessor.getErrorString(e));
      }
    } else {
      logger.warn("L2 state object not found for " + nodeID + " trying to initiate index sync");
    }
  }

  public void receivedAck(NodeID nodeID, int amount) {
    L2IndexStateImpl l2State = (L2IndexStateImpl) nodes.get(nodeID);
    if (l2State != null) {
      try {
        // Each ack frees that many pending bytes and may trigger further chunks; see
        // L2IndexStateImpl.receivedAck.
        l2State.receivedAck(amount);
      } catch (IOException e) {
        logger.error(e);
        groupManager.zapNode(nodeID, 2,
                             "Error receiving index sync ack." + L2HAZapNodeRequestProcessor.getErrorString(e));
      }
    } else {
      logger.warn("L2 state object not found for " + nodeID + " receiving index sync ack");
    }
  }

  private void fireIndexSyncStartEvent(NodeID nodeID) {
    for (L2IndexStateListener l : listeners) {
      l.indexSyncStartFor(nodeID);
    }
  }

  private void fireIndexFilesStateEvent(NodeID nodeID, int indexFiles) {
    for (L2IndexStateListener l : listeners) {
      l.indexFilesFor(nodeID, indexFiles);
    }
  }

  private void fireIndexSyncCompleteEvent(NodeID nodeID) {
    for (L2IndexStateListener l : listeners) {
      l.indexSyncCompleteFor(nodeID);
    }
  }

  private void fireIndexesInSyncEvent(NodeID nodeID) {
    for (L2IndexStateListener l : listeners) {
      l.indexesInSyncOnNode(nodeID);
    }
  }

  public String toString() {
    StringBuilder strBuilder = new StringBuilder();
    strBuilder.append(L2IndexStateManagerImpl.class.getSimpleName()).append(": [ ").append(nodes.values())
        .append("]");
    return strBuilder.toString();
  }

  /**
   * States in order: START on creation, READY_TO_SYNC after the first transaction wait, then
   * SYNC_STARTED when there are files to send or straight to IN_SYNC when there are none,
   * IN_SYNC_PENDING_NOTIFY after the last chunk, and IN_SYNC after the second wait. A node that
   * needs no sync, or whose snapshot fails, stays in READY_TO_SYNC.
   */
  private static final State START         = new State("START");
  private static final State READY_TO_SYNC = new State("READY_TO_SYNC");
  private static final State SYNC_STARTED  = new State("SYNC_STARTED");
  private static final State IN_SYNC_PENDING_NOTIFY = new State("IN_SYNC_PENDING_NOTIFY");
  private static final State IN_SYNC       = new State("IN_SYNC");
  /**
   * MAX_CHUNK caps the bytes of each message; the pending limit is that times
   * search.passive.max.pending, computed as a long, e.g. a chunk of 1000 and a factor of 4 give
   * 4000.
   */
  private static final int  MAX_CHUNK      = TCPropertiesImpl.getProperties().getInt("search.passive.max.chunk");
 // maximum amount of index bytes which can be pending acknowledgment
  private static final long MAX_PENDING    = MAX_CHUNK
                                             * TCPropertiesImpl.getProperties().getLong("search.passive.max.pending");

  private class L2IndexStateImpl implements L2IndexState {
    /**
     * Files still to send in snapshot order; nextSyncFile always takes from the front.
     */
    private final List<SyncFile> filesToSync = Collections.synchronizedList(new ArrayList<SyncFile>());

    /**
     * totalIndexBytes is the sum of queued file lengths and only feeds the progress percentage;
     * pending is bytes sent and not yet acknowledged.
     */
    private final AtomicLong totalIndexBytes = new AtomicLong();
    private final AtomicLong totalAckedBytes = new AtomicLong();
    private final AtomicInteger percentAcked = new AtomicInteger();
    private final AtomicLong pending         = new AtomicLong();

    private final NodeID       nodeID;
    private final State        startState;
    private final IndexHACoordinator       coordinator;
    /**
     * Held from computeFiles until release, which runs after the last chunk is sent or when the
     * node is removed.
     */
    private volatile SyncSnapshot snapshot;
    private volatile State      state    = START;
    /**
     * The file being streamed; null before the first nextSyncFile and again once the queue runs
     * dry.
     */
    private SyncFile           currentSyncFile;

    public L2IndexStateImpl(NodeID nodeID, State startState, IndexHACoordinator coordinator) {
      this.nodeID = nodeID;
      this.startState = startState;
      this.coordinator = coordinator;
    }

    /**
     * Requires computeFiles to have set SYNC_STARTED; opens the first file and sends until the
     * pending limit is hit, after which acks drive the rest.
     */
    synchronized void initiateIndexSync() throws IOException {
      Assert.assertTrue(state == SYNC_STARTED);
      Assert.assertNull(currentSyncFile);

      nextSyncFile();
      sendData();
    }

    /**
     * Runs under the L2IndexStateImpl lock, as only initiateIndexSync and receivedAck call it. The
     * limit is checked before each chunk, so pending can overshoot MAX_PENDING by up to one chunk:
     * with a limit of 4000, chunks of 1000 and exactly 4000 pending, one more chunk goes out,
     * leaving 5000.
     */
    private void sendData() throws IOException {
      while (currentSyncFile != null && pending.get() <= MAX_PENDING) {
        byte[] chunk = currentSyncFile.getNextData(MAX_CHUNK);

        // An empty read from a non-empty file means it is done, its final chunk having gone out
        // flagged isLast, so the loop moves on without sending anything.
        if (chunk.length <= 0 && !currentSyncFile.isZeroLength()) {
          nextSyncFile();
          continue;
        }

        // Counted before sending so the ack for this chunk, which subtracts the same amount,
        // brings pending back down.
        pending.addAndGet(chunk.length);

        try {
          IndexSyncMessage msg = IndexSyncMessageFactory
              .createIndexSyncMessage(currentSyncFile.getCachename(), currentSyncFile.indexId,
                                      currentSyncFile.getDestFilename(), chunk,
                                      indexSequenceGenerator.getNextSequence(nodeID), currentSyncFile.isTCFile(),
                                      currentSyncFile.isLast());
          groupManager.sendTo(nodeID, msg);
        } catch (GroupException ge) {
          logger.error("Removing " + nodeID + " from group because of exception :", ge);
          // A send failure zaps the node but the loop goes on, and the chunk stays counted in
          // pending.
          groupManager.zapNode(nodeID, 1,
                               "Error sending index." + L2HAZapNodeRequestProcessor.getErrorString(ge));
        } catch (SequenceGenerator.SequenceGeneratorException sge) {
          logger.error("Removing " + nodeID + " from group because of exception :", sge);
          groupManager.zapNode(nodeID, 2,
                               "Error sending index." + L2HAZapNodeRequestProcessor.getErrorString(sge));
        }
        // A zero-length file goes out as one empty message marked last and is then dropped, since
        // the empty-read test above only skips non-empty files.
        if (currentSyncFile.isZeroLength()) {
          nextSyncFile();
        }
      }

      // Reached both when the final file is finished and on acks that arrive afterwards; the state
      // check lets the completion steps run only once.
      if (currentSyncFile == null) {
        Assert.assertEquals(0, filesToSync.size());

        if (state == SYNC_STARTED) {
          state = IN_SYNC_PENDING_NOTIFY;
          // we just sent the last bit, so cleanup all the resources
          release();
          snapshot = null;
          // IN_SYNC and the completion event wait until the transactions then in the system
          // complete.
          transactionManager.callBackOnTxnsInSystemCompletion(new TxnsInSystemCompletionListener() {
            public void onCompletion() {
              moveToInSyncState();
            }
          });
        }
      }
    }

     synchronized void receivedAck(int amount) throws IOException {
      // Percentage of total index bytes acknowledged, by integer division: a total of 2000 with
      // 1200 acked so far gives 120000 / 2000 = 60, logged only when above the last logged value.
      long acked = totalAckedBytes.addAndGet(amount) * 100;
      int pct =( int ) (acked / totalIndexBytes.get());
      if(pct > percentAcked.get()) {
        logger.info(pct + "% of index files successfully sent");
        percentAcked.set(pct);
      }

      // Frees the acknowledged bytes before calling sendData, so sending resumes once pending is
      // back within the limit.
      pending.addAndGet(-amount);
      sendData();
    }

    /**
     * Also called from removeL2 on another thread; holding the lock keeps it from closing a file
     * while sendData is reading it.
     */
    synchronized void release() {
      if (snapshot != null) {
        snapshot.release();
      }
      if (currentSyncFile != null) {
        currentSyncFile.close();
      }
    }

    /**
     * Closes the current file, then opens and dequeues the head of filesToSync, or sets
     * currentSyncFile to null when the list is empty, which ends sendData's loop. Because open
     * asserts there is no stream yet, each SyncFile is opened at most once.
     */
    private void nextSyncFile() throws IOException {
      if (currentSyncFile != null) {
        currentSyncFile.close();
      }

      if (filesToSync.isEmpty()) {
        currentSyncFile = null;
        return;
      }

      Iterator<SyncFile> iter = filesToSync.iterator();

      if (iter.hasNext()) {
        currentSyncFile = iter.next();
        currentSyncFile.open();
        iter.remove();
      }
    }

    /**
     * Only nodes that joined in StateManager.PASSIVE_UNINTIALIZED or START_STATE are sent files;
     * all others get the in-sync event instead.
     */
    boolean shouldSync() {
      return StateManager.PASSIVE_UNINTIALIZED.equals(startState) || StateManager.START_STATE.equals(startState);
    }

    /**
     * Takes a snapshot named after the node, queues one SyncFile per index file of each cache and
     * sums their lengths for the progress figure. Returns the file count, which is 0 also when the
     * snapshot fails; the node is then zapped and its state stays READY_TO_SYNC.
     */
    private int computeFiles() {
      Assert.assertTrue(shouldSync());
      try {
        snapshot = indexHACoordinator.snapshot(nodeID.toString());
      } catch (IndexException e) {
        groupManager.zapNode(nodeID, 2,
                             L2HAZapNodeRequestProcessor.getErrorString(e));
        return 0;
      }

      long totalBytes = 0;
      int  filesCount = 0;
      for (Map.Entry<String, List<IndexFile>> entry : snapshot.getFilesToSync().entrySet()) {
        String cacheName = entry.getKey();
        List<IndexFile> indexFiles = entry.getValue();
        for (IndexFile indexFile : indexFiles) {
          filesToSync.add(new SyncFile(cacheName, indexFile.getIndexId(), indexFile.getDestFilename(), indexFile
              .getLuceneFilename(), coordinator, indexFile.isTCFile()));
          totalBytes += indexFile.length();
          filesCount++;
        }

      }
      totalIndexBytes.set(totalBytes);
      if(filesCount == 0) {
        state = IN_SYNC;
      } else {
        state = SYNC_STARTED;
      }

      return filesCount;
    }

    public NodeID getNodeID() {
      return nodeID;
    }

    /**
     * Runs from the callback set in addL2; the start event fires before the file-count event, and
     * a node that needs no sync gets only the in-sync event.
     */
    private synchronized void moveToReadyToSyncState() {
      state = READY_TO_SYNC;
      if (shouldSync()) {
        fireIndexSyncStartEvent(nodeID);
        int filesCount = computeFiles();
        fireIndexFilesStateEvent(nodeID, filesCount);
      } else {
        fireIndexesInSyncEvent(nodeID);
      }
    }

    /**
     * Not synchronized; it only writes the volatile state and fires the completion event.
     */
    private void moveToInSyncState() {
      state = IN_SYNC;
      fireIndexSyncCompleteEvent(nodeID);
    }

  }

  /**
   * Reads one index file from the coordinator in chunks, recording whether it was empty when
   * opened and whether the latest read emptied it.
   */
  private static final class SyncFile {
    private final String cachename;
    private final String indexId;
    private final String destFilename;
    private final String luceneFileName;
    private final IndexHACoordinator coordinator;
    private final boolean isTCFile;
    private InputStream in;
    private boolean     isZeroLength;
    private boolean     isLast;

    public SyncFile(String cachename, String indexId, String destName, String fileName, IndexHACoordinator coordinator, boolean isTCFile) {
      this.cachename = cachename;
      this.indexId = indexId;
      this.destFilename = destName;
      this.luceneFileName = fileName;
      this.coordinator = coordinator;
      this.isTCFile = isTCFile;
    }

    public boolean isLast() {
      return isLast;
    }

    public boolean isTCFile() {
      return isTCFile;
    }

    public String getDestFilename() {
      return destFilename;
    }

    public boolean isZeroLength() {
      return isZeroLength;
    }

    public String getCachename() {
      return cachename;
    }

    void open() throws IOException {
      Assert.assertNull(in);
      if(logger.isDebugEnabled()) {
        char sep = File.separatorChar;
        logger.debug("Opening file for read: [" + cachename + sep + indexId + sep + luceneFileName + "]");
      }
      in = coordinator.getIndexFile(cachename, indexId, luceneFileName);
      // available() at open decides emptiness; a stream reporting 0 here is sent as an empty file
      // in a single message.
      isZeroLength = (in.available() == 0);
    }

    void close() {
      if (in != null) {
        try {
          if(logger.isDebugEnabled()) {
            char sep = File.separatorChar;
            logger.debug("Closing file: [" + cachename + sep + indexId + sep + luceneFileName + "]");
          }
          in.close();
        } catch (IOException ioe) {
          logger.warn(ioe);
        }
      }
    }

    /**
     * Reads min(max, available()) bytes in one read and fails on a short read rather than looping.
     * E.g. max 1000 with 2500 bytes available gives chunks of 1000, 1000 and 500, the last setting
     * isLast; a further call returns an empty array.
     */
    byte[] getNextData(int max) throws IOException {
      int avail = in.available();
      byte[] buf = new byte[Math.min(max, avail)];
      int read = in.read(buf);
      if (read != buf.length) { throw new IOException("only read " + read + ", expected " + buf.length + " from "
                                                      + luceneFileName); }

      isLast = (in.available() == 0);
      return buf;
    }

  }
}
