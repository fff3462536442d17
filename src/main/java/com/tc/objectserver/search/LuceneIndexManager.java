/*
 * Adapts the server's index-manager interface onto the search library's own LuceneIndexManager,
 * which does the indexing and querying itself. The constructor reads tuning properties, picks an
 * on-heap RAM directory, an off-heap directory or neither, builds a Configuration from them and
 * creates the delegate; it passes the off-heap page source only in the off-heap case. Every public
 * method forwards to the delegate, reducing ObjectID segment ids to their long value and passing
 * an empty list where the delegate's write methods take an extra list argument. A nested logger
 * factory wraps TCLogger instances so the library logs through the server's logging.
 */
package com.tc.objectserver.search;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.object.ObjectID;
import com.tc.objectserver.metadata.MetaDataProcessingContext;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.properties.TCPropertiesImpl;
import com.terracottatech.search.Configuration;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.SearchResult;
import com.terracottatech.search.SyncSnapshot;
import com.terracottatech.search.ValueID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LuceneIndexManager implements IndexManager {
  private static final TCLogger                       logger = TCLogging.getLogger(LuceneIndexManager.class);

  /**
   * Set only when the server is not in permanent-store mode and the property asks for it; the
   * constructor rejects both properties being set, so at most one of ramdir and offHeapdir is
   * true.
   */
  private final boolean                               ramdir;
  private final boolean                               offHeapdir;
  private final com.terracottatech.search.LuceneIndexManager realIndexManager;

  public LuceneIndexManager(File indexDir, boolean isPermStore, OffheapStorageManager offHeapStorageManager) {
    boolean useRamdir = TCPropertiesImpl.getProperties().getBoolean("search.lucene.use.ram.directory");
    boolean useOffHeapdir = TCPropertiesImpl.getProperties().getBoolean("search.lucene.use.offHeap.directory");
    // Rejecting both flags here keeps the two directory kinds mutually exclusive before they reach
    // the Configuration.
    if (useRamdir && useOffHeapdir) { throw new AssertionError(
                                                               "Can't have both Ram Directory and OffHeap Directory enabled !"); }
    // In permanent-store mode both flags are forced to false below, so this warning is the only
    // trace that a configured directory setting was ignored.
    if (isPermStore && (useRamdir || useOffHeapdir)) {
      logger.warn("Server persistence is configured for permanent store mode"
                  + " - ignoring ram directory setting.");
    }
    // For example, isPermStore false and useRamdir true gives ramdir true, while isPermStore true
    // gives false whatever the property says.
    this.ramdir = !isPermStore && useRamdir;
    this.offHeapdir = !isPermStore && useOffHeapdir;

    if (ramdir) {
      logger.warn("Using on-heap ram directory for search indices. Heap usage is unbounded");
    } else if (offHeapdir) {
      // The off-heap branch of the delegate needs the storage manager's page source, so a null
      // manager is rejected here rather than failing with a NullPointerException when the delegate
      // is built.
      if (offHeapStorageManager == null) {
        throw new AssertionError(
                                 "OffHeap is not configured in tc-config.xml but offheap is enabled for search indexes. Please enabled offheap in Terracotta config.");
      } else {
        logger.info("Using off-heap directory for search indices ");
      }
    }

    // When the property is unset the commit thread defaults to on in permanent-store mode and off
    // otherwise.
    boolean useCommitThread = TCPropertiesImpl.getProperties()
        .getBoolean("search.use.commit.thread", isPermStore);
    int maxConcurrentQueries = TCPropertiesImpl.getProperties().getInt("l2.seda.query.threads");
    // The index count per cache falls back to the search thread count when its own property has no
    // value.
    int perCacheIdxCt = TCPropertiesImpl.getProperties()
        .getInt("search.lucene.indexes.per.cache",
                TCPropertiesImpl.getProperties().getInt("l2.seda.search.threads"));
    int offHeapFileSegmentCount = TCPropertiesImpl.getProperties().getInt("offHeapFilesystem.chm.segments");
    int offHeapFileBlockSize = TCPropertiesImpl.getProperties().getInt("offHeapFilesystem.file.blockSize");
    int offHeapFileMaxPageSize = TCPropertiesImpl.getProperties().getInt("offHeapFileSystem.file.maxDataPageSize");

    Configuration cfg = new Configuration(perCacheIdxCt, maxConcurrentQueries, offHeapdir, ramdir,
                                          useCommitThread, offHeapFileSegmentCount, offHeapFileBlockSize, offHeapFileMaxPageSize);
    cfg.setMaxRamBufferSize(TCPropertiesImpl.getProperties().getFloat("search.lucene.max.buffer"));

    // The clause limit is applied only when the property yields a value; null leaves the
    // Configuration's own limit, and a non-numeric value makes parseInt throw
    // NumberFormatException out of the constructor.
    String maxClauseCt = TCPropertiesImpl.getProperties()
        .getProperty("search.lucene.max.boolean.clauses", true);
    if (maxClauseCt != null) {
      cfg.setMaxClauseCount(Integer.parseInt(maxClauseCt));
    }
    // offHeapStorageManager is non-null here because the null case was rejected above, so
    // getPageSource can be called safely.
    if (offHeapdir) {
      realIndexManager = new com.terracottatech.search.LuceneIndexManager(indexDir, isPermStore, new TCLoggerFactory(), cfg, offHeapStorageManager.getPageSource());
    } else {
      realIndexManager = new com.terracottatech.search.LuceneIndexManager(indexDir, isPermStore, new TCLoggerFactory(), cfg);
    }
  }

  public void init() throws IOException {
    realIndexManager.init();
  }

  public void optimizeSearchIndex(String indexName) {
    realIndexManager.optimizeSearchIndex(indexName);
  }

  public String[] getSearchIndexNames() {
    return realIndexManager.getSearchIndexNames();
  }

  public SearchResult searchIndex(String name, List queryStack, boolean includeKeys, boolean includeValues,
                                  Set<String> attributeSet, Set<String> groupByAttributes, List<NVPair> sortAttributes,
                                  List<NVPair> aggregators, int maxResults) throws IndexException {
    return realIndexManager.searchIndex(name, queryStack, includeKeys, includeValues, attributeSet, groupByAttributes,
                                        sortAttributes, aggregators, maxResults);
  }

  public void shutdown() {
    realIndexManager.shutdown();
  }

  /**
   * segmentOid.toLong() throws NullPointerException if no segment id is given; the same holds for
   * each write method below.
   */
  public void remove(String indexName, String key, ObjectID segmentOid, MetaDataProcessingContext processingContext)
      throws IndexException {
    realIndexManager.remove(indexName, key, segmentOid.toLong(), processingContext);

  }

  public void replace(String indexName, String key, ValueID value, ValueID previousValue, List<NVPair> attributes,
                      ObjectID segmentOid, MetaDataProcessingContext processingContext) throws IndexException {
    // The argument after the attributes is always an empty list from this side, here and in
    // update, insert and putIfAbsent.
    realIndexManager.replace(indexName, key, value, previousValue, attributes, Collections.EMPTY_LIST, segmentOid.toLong(), processingContext);
  }

  public void removeIfValueEqual(String indexName, Map<String, ValueID> toRemove, ObjectID segmentOid,
                                 MetaDataProcessingContext processingContext, boolean fromEviction) throws IndexException {
    // fromEviction is forwarded unchanged, so the delegate decides how an eviction-driven removal
    // differs from an ordinary one.
    realIndexManager.removeIfValueEqual(indexName, toRemove, segmentOid.toLong(), processingContext, fromEviction);

  }

  public void update(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid,
                     MetaDataProcessingContext processingContext) throws IndexException {
    realIndexManager.update(indexName, key, value, attributes, Collections.EMPTY_LIST, segmentOid.toLong(), processingContext);
  }

  public void insert(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid,
                     MetaDataProcessingContext processingContext) throws IndexException {
    realIndexManager.insert(indexName, key, value, attributes, Collections.EMPTY_LIST, segmentOid.toLong(), processingContext);
  }

  public void putIfAbsent(String indexName, String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid,
                          MetaDataProcessingContext metaDataContext) throws IndexException {
    realIndexManager.putIfAbsent(indexName, key, value, attributes, Collections.EMPTY_LIST, segmentOid.toLong(), metaDataContext);
  }

  public void clear(String indexName, ObjectID segmentOid, MetaDataProcessingContext processingContext)
      throws IndexException {
    realIndexManager.clear(indexName, segmentOid.toLong(), processingContext);
  }

  public SyncSnapshot snapshot(String id) throws IndexException {
    return realIndexManager.snapshot(id);
  }

  public InputStream getIndexFile(String cacheName, String indexId, String fileName) throws IOException {
    return realIndexManager.getIndexFile(cacheName, indexId, fileName);
  }

  /**
   * isTCFile and isLast are passed through as given; the delegate decides what completing a sync
   * means.
   */
  public void applyIndexSync(String cacheName, String indexId, String fileName, byte[] fileData, boolean isTCFile,
                             boolean isLast) throws IOException {
    realIndexManager.applyIndexSync(cacheName, indexId, fileName, fileData, isTCFile, isLast);
  }
  
  /**
   * Supplies the delegate's loggers by looking them up in TCLogging by name; the Class overload
   * uses the class name, so both overloads give a logger of the same name for the same class.
   */
  private static class TCLoggerFactory implements com.terracottatech.search.LoggerFactory {

    @Override
    public com.terracottatech.search.Logger getLogger(String name) {
      return new TCLoggerFactory.TCLoggerWrapper(TCLogging.getLogger(name));
    }

    @Override
    public com.terracottatech.search.Logger getLogger(Class c) {
      return getLogger(c.getName());
    }
    
    /**
     * Forwards each level call, with or without a Throwable, to the same level on the wrapped
     * TCLogger, and answers the enabled checks and the name from it.
     */
    private static class TCLoggerWrapper implements com.terracottatech.search.Logger {
      private final TCLogger tcLogger;
      
      TCLoggerWrapper(TCLogger logger) {
        tcLogger = logger;
      }

      @Override
      public void debug(Object message) {
        tcLogger.debug(message);
      }

      @Override
      public void debug(Object message, Throwable t) {
        tcLogger.debug(message, t);
      }

      @Override
      public void error(Object message) {
        tcLogger.error(message);
      }

      @Override
      public void error(Object message, Throwable t) {
        tcLogger.error(message, t);
      }

      @Override
      public void fatal(Object message) {
        tcLogger.fatal(message);
      }

      @Override
      public void fatal(Object message, Throwable t) {
        tcLogger.fatal(message, t);
      }

      @Override
      public void info(Object message) {
        tcLogger.info(message);
      }

      @Override
      public void info(Object message, Throwable t) {
        tcLogger.info(message, t);
      }

      @Override
      public void warn(Object message) {
        tcLogger.warn(message);
      }

      @Override
      public void warn(Object message, Throwable t) {
        tcLogger.warn(message, t);
      }

      @Override
      public boolean isDebugEnabled() {
        return tcLogger.isDebugEnabled();
      }

      @Override
      public boolean isInfoEnabled() {
        return tcLogger.isInfoEnabled();
      }

      @Override
      public String getName() {
        return tcLogger.getName();
      }
       
    }
  }
}
