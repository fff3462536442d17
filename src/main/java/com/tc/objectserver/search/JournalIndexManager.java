/*
 * Records index mutations into per-index JournalQueue files instead of applying them to a
 * searchable index. Each mutating call finds or lazily creates the queue for the index name,
 * appends the operation, then marks the metadata context processed. The coordinator later reads
 * these queues through getJournals, calls shutdown to close every queue and block new ones, and
 * then calls clear to drop them. Search, snapshot, index-file and sync calls are not supported and
 * throw AssertionError.
 */
package com.tc.objectserver.search;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.object.ObjectID;
import com.tc.objectserver.metadata.MetaDataProcessingContext;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.SearchResult;
import com.terracottatech.search.SyncSnapshot;
import com.terracottatech.search.Util;
import com.terracottatech.search.ValueID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.FileUtils;

public class JournalIndexManager implements IndexManager {
  
  private static final TCLogger logger = TCLogging.getLogger(JournalIndexManager.class);

  /**
   * Keyed by the index name as given; only the on-disk file name is sanitized, in createIndex.
   */
  private final ConcurrentMap<String, JournalQueue> journals      = new ConcurrentHashMap<String, JournalQueue>();
  private final File                                indexDir;
  
  /**
   * Read and written only inside synchronized code; once true it is never reset.
   */
  private boolean shutdown;

  public JournalIndexManager(File indexDir) throws IOException {
    this.indexDir = indexDir;
    Util.ensureDirectory(indexDir);

    logger.info("Removing any files present in " + indexDir);
    // Deletes anything left from an earlier run, so journals start empty after construction.
    FileUtils.cleanDirectory(indexDir);
  }

  /**
   * Double-checked creation: the lock-free get serves an existing journal, and only creation goes
   * under the monitor. There, the shutdown check and a second get stop a journal from being
   * created after shutdown or twice for one name. An existing journal is returned without the
   * shutdown check.
   */
  private JournalQueue getOrCreateJournal(String name) throws IndexException {
    JournalQueue jq = journals.get(name);
    if (jq != null) { return jq; }
    synchronized (this) {
      if (shutdown) { throw new IllegalStateException("shutdown"); }
      jq = journals.get(name);
      if (jq != null) { return jq; }
      return createIndex(name);
    }
  }
  
  @Override
  public void removeIfValueEqual(String indexName, Map<String,ValueID> toRemove, ObjectID segmentOid, MetaDataProcessingContext metaDataContext,
                                 boolean fromEviction) throws IndexException {
    getOrCreateJournal(indexName).removeIfValueEqual(toRemove, segmentOid, fromEviction);
    // processed is reached only after the journal append returns; if the append throws, the
    // context is not marked. The other mutating methods follow the same order.
    metaDataContext.processed();
  }

  @Override
  public void remove(String indexName, String key, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    getOrCreateJournal(indexName).remove(key, segmentOid);
    metaDataContext.processed();
  }
  
  @Override
  public void replace(String indexName, String key, ValueID value, ValueID previousValue, List<NVPair> attributes, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    getOrCreateJournal(indexName).replace(key, value, previousValue, attributes, segmentOid);
    metaDataContext.processed();
  }

  @Override
  public void clear(String indexName, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    getOrCreateJournal(indexName).clear(segmentOid);
    metaDataContext.processed();
  }

  @Override
  public void update(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    getOrCreateJournal(indexName).update(key, value, attributes, segmentOid);
    metaDataContext.processed();
  }

  @Override
  public void insert(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    getOrCreateJournal(indexName).insert(key, value, attributes, segmentOid);
    metaDataContext.processed();
  }

  @Override
  public void putIfAbsent(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid, MetaDataProcessingContext metaDataContext)
      throws IndexException {
    getOrCreateJournal(indexName).putIfAbsent(key, value, attributes, segmentOid);
    metaDataContext.processed();
  }

  @Override
  public SearchResult searchIndex(String name, List queryStack, boolean includeKeys, boolean includeValues, Set<String> attributeSet, Set<String> groupByAttributes, List<NVPair> sortAttributes, List<NVPair> aggregators, int maxResults) {   
    throw new AssertionError();
  }

  @Override
  public synchronized void shutdown() {
    if (shutdown) {
      return;
    }
    shutdown = true;
    for (JournalQueue index : journals.values()) {
      index.close();
    }
  }

  /**
   * Only allowed after shutdown, when no new queue can be created, so the map stays empty once
   * cleared.
   */
  public synchronized void clear() {
    if (!shutdown) {
      throw new IllegalStateException("not shutdown");
    }
    journals.clear();
  }

  @Override
  public String[] getSearchIndexNames() {
    throw new AssertionError();
  }

  @Override
  public void optimizeSearchIndex(String indexName) {
    throw new AssertionError();
  }
  
  private JournalQueue createIndex(String name) throws IndexException {
    // A duplicate name cannot normally reach here, since the only caller holds the monitor and has
    // rechecked the map; the assertion enforces that.
    JournalQueue journalQueue = new JournalQueue(new File(indexDir, Util.sanitizeCacheName(name)));
    JournalQueue prev = journals.put(name, journalQueue);
    if (prev != null) {
      throw new AssertionError("replaced journal for " + name);
    }
    return journalQueue;
  }

  /**
   * Read-only live view used by the coordinator's replay; it reflects journals created later and
   * cannot be modified through.
   */
  Map<String, JournalQueue> getJournals() {
    return Collections.unmodifiableMap(journals);
  }
  
  public void applyIndexSync(String indexName, String fileName, int fileLength, byte[] data) {
    throw new AssertionError("Shouldn't be applied to JounalIndexManager");
  }

  @Override
  public SyncSnapshot snapshot(String id) {
    throw new AssertionError("Shouldn't be applied to JounalIndexManager");
  }

  @Override
  public InputStream getIndexFile(String cacheName, String indexId, String fileName) {
    throw new AssertionError("Shouldn't be applied to JounalIndexManager");
  }
}
