/*
 * Routes search-index operations to one of two backends: until a switch, every mutation is
 * recorded in per-cache journals by JournalIndexManager, and afterwards calls go straight to
 * LuceneIndexManager. The public index methods forward to currentManager and hold the shared read
 * lock while switchedToLucene is false, so they cannot interleave with the write-locked final
 * phase of the switch. applyTempJournalsAndSwitch replays journal entries into Lucene by posting
 * tasks to the search event sink. It does a first pass without the write lock, then blocks
 * writers, drains the rest, discards the journals and flips to Lucene. l2StateChanged can also
 * trigger the flip when the server comes up, which requires the journals to already be empty.
 */
package com.tc.objectserver.search;

import com.tc.async.api.Sink;
import com.tc.l2.context.StateChangedEvent;
import com.tc.l2.state.StateManager;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.object.ObjectID;
import com.tc.objectserver.metadata.MetaDataProcessingContext;
import com.tc.objectserver.metadata.NullMetaDataProcessingContext;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.terracottatech.config.PersistenceMode;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.SearchResult;
import com.terracottatech.search.SyncSnapshot;
import com.terracottatech.search.Util;
import com.terracottatech.search.ValueID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;

public class IndexHACoordinatorImpl implements IndexHACoordinator {

  private static final TCLogger                   logger              = TCLogging.getLogger(IndexHACoordinatorImpl.class);
  /**
   * Single instance reused for every entry replayed from the journals in drainReader.
   */
  private static final MetaDataProcessingContext  NULL_META_DATA_CONTEXT = new NullMetaDataProcessingContext();

  /**
   * Both are subdirectories of the index directory; journalDir is deleted after the hand-off to
   * Lucene, and luceneDir may be emptied by doSyncPrepare.
   */
  private final File                              luceneDir;
  private final File                              journalDir;
  private final Sink                              searchEventSink;
  /**
   * Both locks come from one ReentrantReadWriteLock: index operations take the read lock before
   * the switch, so many can run at once, while the final journal hand-off takes the write lock to
   * exclude them all.
   */
  private final Lock                              readLock;
  private final Lock                              writeLock;

  private final JournalIndexManager               journalIndexManager;
  private final LuceneIndexManager                luceneIndexManager;

  /**
   * Starts as journalIndexManager and is replaced by luceneIndexManager in switchToLucene;
   * volatile so callers that skip the lock still see the new manager.
   */
  private volatile IndexManager                   currentManager;
  /**
   * Once set it is never cleared, and every public index method then calls currentManager without
   * locking.
   */
  private volatile boolean                        switchedToLucene;

  public IndexHACoordinatorImpl(File indexDir, Sink searchEventSink, PersistenceMode.Enum perMode,
                                OffheapStorageManager offHeapStorageManager) throws IOException {
    this.searchEventSink = searchEventSink;

    ReentrantReadWriteLock rrwl = new ReentrantReadWriteLock();
    readLock = rrwl.readLock();
    writeLock = rrwl.writeLock();

    // The journal manager empties journalDir when it is constructed, so journal files left from an
    // earlier run are never replayed.
    Util.ensureDirectory(indexDir);
    this.luceneDir = new File(indexDir, "lucene");
    this.journalDir = new File(indexDir, "journal");

    journalIndexManager = new JournalIndexManager(journalDir);
    luceneIndexManager = new LuceneIndexManager(luceneDir, perMode == PersistenceMode.PERMANENT_STORE, offHeapStorageManager);

    // until the switch to lucene, all operations go through the journal manager
    currentManager = journalIndexManager;
  }

  @Override
  public void removeIfValueEqual(String indexName, Map<String, ValueID> toRemove, ObjectID segmentOid,
                                 MetaDataProcessingContext context, boolean fromEviction) throws IndexException {
    // Fast path: after the switch no lock is taken. Before it, the read lock keeps this call from
    // running while applyTempJournalsAndSwitch holds the write lock, so no entry can reach a
    // journal after the final drain has cleared it. The other mutating methods below follow the
    // same pattern.
    if (switchedToLucene) {
      currentManager.removeIfValueEqual(indexName, toRemove, segmentOid, context, fromEviction);
    } else {
      readLock.lock();
      try {
        currentManager.removeIfValueEqual(indexName, toRemove, segmentOid, context, fromEviction);
      } finally {
        readLock.unlock();
      }
    }
  }
  
  @Override
  public void remove(String indexName, String key, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    if (switchedToLucene) {
      currentManager.remove(indexName, key, segmentOid, metaDataContext);
    } else {
      readLock.lock();
      try {
        currentManager.remove(indexName, key, segmentOid, metaDataContext);
      } finally {
        readLock.unlock();
      }
    }
  }

  @Override
  public void update(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid,
      MetaDataProcessingContext metaDataContext) throws IndexException {
    if (switchedToLucene) {
      currentManager.update(indexName, key, value, attributes, segmentOid, metaDataContext);
    } else {
      readLock.lock();
      try {
        currentManager.update(indexName, key, value, attributes, segmentOid, metaDataContext);
      } finally {
        readLock.unlock();
      }
    }
  }

  @Override
  public void insert(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid,
      MetaDataProcessingContext metaDataContext) throws IndexException {
    if (switchedToLucene) {
      currentManager.insert(indexName, key, value, attributes, segmentOid, metaDataContext);
    } else {
      readLock.lock();
      try {
        currentManager.insert(indexName, key, value, attributes, segmentOid, metaDataContext);
      } finally {
        readLock.unlock();
      }
    }
  }

  @Override
  public void putIfAbsent(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid,
      MetaDataProcessingContext metaDataContext) throws IndexException {
    if (switchedToLucene) {
      currentManager.putIfAbsent(indexName, key, value, attributes, segmentOid, metaDataContext);
    } else {
      readLock.lock();
      try {
        currentManager.putIfAbsent(indexName, key, value, attributes, segmentOid, metaDataContext);
      } finally {
        readLock.unlock();
      }
    }
  }

  @Override
  public void clear(String indexName, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    if (switchedToLucene) {
      currentManager.clear(indexName, segmentOid, metaDataContext);
    } else {
      readLock.lock();
      try {
        currentManager.clear(indexName, segmentOid, metaDataContext);
      } finally {
        readLock.unlock();
      }
    }
  }

  @Override
  public SearchResult searchIndex(String name, List queryStack, boolean includeKeys, boolean includeValues,
                                  Set<String> attributeSet, Set<String> groupByAttributes,
                                  List<NVPair> sortAttributes, List<NVPair> aggregators, int maxResults)
      throws IndexException {
    // Before the switch currentManager is the journal manager, whose searchIndex throws
    // AssertionError, so a search only returns results after the switch.
    if (switchedToLucene) {
      return currentManager.searchIndex(name, queryStack, includeKeys, includeValues, attributeSet, groupByAttributes,
                                       sortAttributes, aggregators, maxResults);
    } else {
      readLock.lock();
      try {
        return currentManager.searchIndex(name, queryStack, includeKeys, includeValues, attributeSet, groupByAttributes,
                                         sortAttributes, aggregators, maxResults);
      } finally {
        readLock.unlock();
      }
    }
  }

  @Override
  public void replace(String indexName, String key, ValueID value, ValueID previousValue, List<NVPair> attributes,
                      ObjectID segmentOid, MetaDataProcessingContext metaDataContext) throws IndexException {
    if (switchedToLucene) {
      currentManager.replace(indexName, key, value, previousValue, attributes, segmentOid, metaDataContext);
    } else {
      readLock.lock();
      try {
        currentManager.replace(indexName, key, value, previousValue, attributes, segmentOid, metaDataContext);
      } finally {
        readLock.unlock();
      }
    }
  }

  @Override
  public String[] getSearchIndexNames() {
    // Before the switch no names are reported, because the journal manager throws on
    // getSearchIndexNames.
    if (switchedToLucene) {
      return currentManager.getSearchIndexNames();
    }
    return new String[0];
  }

  @Override
  public void optimizeSearchIndex(String indexName) {
    // Does nothing before the switch, for the same reason.
    if (switchedToLucene) {
      currentManager.optimizeSearchIndex(indexName);
    }
  }

  @Override
  public void shutdown() {
    // Reads the volatile field once so the null check and the call use the same manager even if a
    // switch happens in between.
    IndexManager idxMgr = currentManager;
    if (idxMgr != null) {
      idxMgr.shutdown();
    }
  }

  @Override
  public void applyTempJournalsAndSwitch() throws IOException {
    // Lucene is initialised before any journal entry is replayed into it.
    initLuceneIfNecessary();

    /*
     * drain the journals into lucene while other operations may still be appending to them
     */
    final Map<String, JournalReader> readers = applyJournals();

    /*
     * under the write lock no new journal entries can be added, so the remainder can be drained
     */
    writeLock.lock();
    try {
      // Shutting down closes every journal queue and refuses creation of new ones, so with the
      // write lock held the set of journals can no longer grow.
      journalIndexManager.shutdown();

      // Resumes the first-pass readers and reads any journal created since the first pass.
      finishJournalApply(readers);

      // clear is only allowed after the shutdown above; emptying the map is what lets the
      // emptiness check in switchToLucene pass.
      journalIndexManager.clear();
      FileUtils.deleteDirectory(journalDir);

      // switchToLucene takes the write lock again; the write lock is reentrant, so this thread
      // does not block on itself.
      switchToLucene();
    } finally {
      writeLock.unlock();
    }
  }

  /**
   * Points currentManager at Lucene and then sets switchedToLucene, under the write lock so no
   * read-locked operation is in flight. It is reached from applyTempJournalsAndSwitch after the
   * journals were cleared, or from l2StateChanged on startup. In both cases the journal map must
   * already be empty, or an AssertionError is thrown. The unlocked flag check only skips the work
   * once the switch is already visible.
   */
  private void switchToLucene() throws IOException {
    if (!switchedToLucene) {
      writeLock.lock();
      try {
        Map<String, JournalQueue> journals = journalIndexManager.getJournals();
        if (!journals.isEmpty()) { throw new AssertionError("Journals not empty: " + journals); }

        // Switched under the write lock, so no write can reach the journal after the check above.
        // currentManager is set before the flag, so any caller that sees switchedToLucene as true
        // also sees Lucene.
        currentManager = initLuceneIfNecessary();
        switchedToLucene = true;
      } finally {
        writeLock.unlock();
      }
    }
  }
  
  /**
   * Calls init on every invocation and returns the same Lucene manager. It runs at the start of
   * applyTempJournalsAndSwitch and again in switchToLucene, and synchronized keeps those calls
   * from overlapping.
   */
  private synchronized LuceneIndexManager initLuceneIfNecessary() throws IOException {
    luceneIndexManager.init();
    return luceneIndexManager;
  }

  /**
   * Second replay pass, run under the write lock. Readers opened by applyJournals are drained to
   * their end and closed. Then any journal absent from that map, because it was created after the
   * first pass looked at the map, gets a fresh reader and is drained in full. Example: the first
   * pass saw journals a and b, and c was created before the write lock; the copy holds a, b and c,
   * and removeAll leaves only c.
   */
  private void finishJournalApply(Map<String, JournalReader> readers) throws IOException {

    for (Map.Entry<String, JournalReader> e : readers.entrySet()) {
      JournalReader r = e.getValue();
      drainReader(e.getKey(), r, luceneIndexManager);
      r.close();
    }

    // Copied because getJournals returns an unmodifiable view whose key set cannot be altered by
    // removeAll.
    Map<String, JournalQueue> journals = new HashMap<String, JournalQueue>(journalIndexManager.getJournals());
    journals.keySet().removeAll(readers.keySet());

    for (Map.Entry<String, JournalQueue> e : journals.entrySet()) {
      JournalQueue q = e.getValue();
      JournalReader r = q.createReader();
      drainReader(e.getKey(), r, luceneIndexManager);
      r.close();
    }
  }

  /**
   * First replay pass, run without the write lock. It opens one reader per journal, drains what is
   * there, and keeps the readers open so finishJournalApply can continue them. Writers may keep
   * appending during this pass. Journals added to the concurrent map while it is iterated may or
   * may not be visited; finishJournalApply picks up any that are missed.
   */
  private Map<String, JournalReader> applyJournals() throws IOException {
    Map<String, JournalQueue> journals = journalIndexManager.getJournals();
    Map<String, JournalReader> readers = new HashMap<String, JournalReader>(journals.size());
    for (Map.Entry<String, JournalQueue> e : journalIndexManager.getJournals().entrySet()) {
      String cacheName = e.getKey();
      JournalQueue queue = e.getValue();

      JournalReader reader = queue.createReader();
      readers.put(cacheName, reader);

      drainReader(cacheName, reader, luceneIndexManager);
    }
    return readers;
  }

  /**
   * Does not touch the Lucene index directly. Each entry becomes a DirectExecuteSearchContext,
   * tagged with the cache name and segment, and is posted to searchEventSink in reader order; its
   * execute method applies the entry to idxMgr later. The locals are final so the anonymous
   * classes can capture them.
   */
  private void drainReader(final String cacheName, JournalReader reader, final LuceneIndexManager idxMgr)
      throws IOException {
    for (JournalQueue.JournalEntry entry; (entry = reader.nextEntry()) != null; ) {
      JournalQueue.JournalCommand cmd = entry.getCommand();
      final ObjectID segmentOid = entry.getSegmentOid();

      switch (cmd) {
        case INSERT:
        // INSERT and UPDATE entries are both replayed as an update.
        case UPDATE: {
          final JournalQueue.UpsertJournalEntry uje = (JournalQueue.UpsertJournalEntry) entry;
          searchEventSink.add(new DirectExecuteSearchContext(segmentOid, cacheName, NULL_META_DATA_CONTEXT) {
            @Override
            public void execute() throws IndexException {
              idxMgr.update(cacheName, uje.getKey(), uje.getValue(), uje.getAttributes(), segmentOid,
                            NULL_META_DATA_CONTEXT);
            }
          });
          break;
        }
        case PUT_IF_ABSENT: {
          final JournalQueue.UpsertJournalEntry uje = (JournalQueue.UpsertJournalEntry) entry;
          searchEventSink.add(new DirectExecuteSearchContext(segmentOid, cacheName, NULL_META_DATA_CONTEXT) {
            @Override
            public void execute() throws IndexException {
              idxMgr.putIfAbsent(cacheName, uje.getKey(), uje.getValue(), uje.getAttributes(), segmentOid,
                                 NULL_META_DATA_CONTEXT);
            }
          });
          break;
        }
        case REMOVE_IF_VALUE_EQUAL: {
          final JournalQueue.RemoveIfValueEqualJournalEntry riveje = (JournalQueue.RemoveIfValueEqualJournalEntry) entry;
          searchEventSink.add(new DirectExecuteSearchContext(segmentOid, cacheName, NULL_META_DATA_CONTEXT) {
            @Override
            public void execute() throws IndexException {
              idxMgr.removeIfValueEqual(cacheName, riveje.getToRemove(), segmentOid, NULL_META_DATA_CONTEXT,
                                        riveje.fromEviction);
            }
          });
          break;
        }
        case REMOVE: {
          final JournalQueue.RemoveJournalEntry rje = (JournalQueue.RemoveJournalEntry) entry;
          searchEventSink.add(new DirectExecuteSearchContext(segmentOid, cacheName, NULL_META_DATA_CONTEXT) {
            @Override
            public void execute() throws IndexException {
              idxMgr.remove(cacheName, rje.getKey(), segmentOid, NULL_META_DATA_CONTEXT);
            }
          });
          break;
        }
        // A CLEAR entry carries nothing beyond its segment, so it is not cast to a subtype.
        case CLEAR:
          searchEventSink.add(new DirectExecuteSearchContext(segmentOid, cacheName, NULL_META_DATA_CONTEXT) {
            @Override
            public void execute() throws IndexException {
              idxMgr.clear(cacheName, segmentOid, NULL_META_DATA_CONTEXT);
            }
          });
          break;
        case REPLACE: {
          final JournalQueue.ReplaceJournalEntry rje = (JournalQueue.ReplaceJournalEntry) entry;
          searchEventSink.add(new DirectExecuteSearchContext(segmentOid, cacheName, NULL_META_DATA_CONTEXT) {
            @Override
            public void execute() throws IndexException {
              idxMgr.replace(cacheName, rje.getKey(), rje.getValue(), rje.getPreviousValue(), rje.getAttributes(),
                             segmentOid, NULL_META_DATA_CONTEXT);
            }
          });
          break;
        }
      }
    }
  }

  @Override
  public void l2StateChanged(StateChangedEvent sce) {
    try {
      // Switches only on a move from the start or passive-uninitialized state to
      // active-coordinator or passive-standby; any other transition is ignored.
      if ((sce.getOldState() == StateManager.START_STATE || sce.getOldState() == StateManager.PASSIVE_UNINTIALIZED)
          && (sce.getCurrentState() == StateManager.ACTIVE_COORDINATOR || sce.getCurrentState() == StateManager.PASSIVE_STANDBY)) {
        // we're coming up
        switchToLucene();
      }
    } catch (Exception e) {
      // Checked failures from the switch are rethrown unchecked, because this listener method
      // declares no checked exceptions.
      throw new RuntimeException(e);
    }
  }

  @Override
  public SyncSnapshot snapshot(String id) throws IndexException {
    // No switch check: before the switch this reaches the journal manager, which throws
    // AssertionError.
    return currentManager.snapshot(id);
  }

  @Override
  public InputStream getIndexFile(String cacheName, String indexId, String fileName) {
    try {
      return currentManager.getIndexFile(cacheName, indexId, fileName);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public void applyIndexSync(String cacheName, String indexId, String fileName, byte[] fileData, boolean isTCFile,
                             boolean isLast) {
    try {
      // Always targets the Lucene manager, whether or not the switch has happened.
      luceneIndexManager.applyIndexSync(cacheName, indexId, fileName, fileData, isTCFile, isLast);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public void doSyncPrepare() {
    try {
      preparePassiveInitializing();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Empties luceneDir but keeps the directory itself; if the directory does not exist yet, nothing
   * happens.
   */
  private void preparePassiveInitializing() throws IOException {
    // cleanup the index directory if necessary
    if (luceneDir.exists()) {
      logger.info("Clearing index directory " + luceneDir);
      FileUtils.cleanDirectory(luceneDir);
    }
  }
}
