// Stand-in for the search library's index manager: one Lucene index per cache, split by key into sub-indexes, in files under the index directory or, for the RAM and off-heap settings, in memory.
package com.terracottatech.search;

import com.terracottatech.offheapstore.paging.PageSource;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexCommit;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.KeepOnlyLastCommitDeletionPolicy;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.IndexInput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LuceneIndexManager {

  private static final String                   KEY     = "_key";
  private static final String                   VALUE   = "_value";
  private static final String                   SEGMENT = "_segment";
  private static final String                   ATTR    = "@";

  private final File                            indexDir;
  private final Configuration                   cfg;
  private final Logger                          logger;
  private final ConcurrentMap<String, CacheIndex> caches  = new ConcurrentHashMap<String, CacheIndex>();

  public LuceneIndexManager(File indexDir, boolean isPermStore, LoggerFactory loggerFactory, Configuration cfg) {
    this.indexDir = indexDir;
    this.cfg = cfg;
    this.logger = loggerFactory.getLogger(LuceneIndexManager.class);
    if (cfg.maxClauseCount > 0) BooleanQuery.setMaxClauseCount(cfg.maxClauseCount);
  }

  // The off-heap setting keeps the indexes in Lucene's memory directory, not in the page source.
  public LuceneIndexManager(File indexDir, boolean isPermStore, LoggerFactory loggerFactory, Configuration cfg,
                            PageSource pageSource) {
    this(indexDir, isPermStore, loggerFactory, cfg);
  }

  // Opens the cache indexes found on disk that are not open yet, so a second call does nothing.
  public synchronized void init() throws IOException {
    Util.ensureDirectory(indexDir);
    if (cfg.ramDirectory || cfg.offHeapDirectory) return;
    for (File dir : indexDir.listFiles()) {
      if (dir.isDirectory() && !caches.containsKey(cacheName(dir.getName()))) {
        caches.put(cacheName(dir.getName()), new CacheIndex(cacheName(dir.getName())));
      }
    }
  }

  private static String cacheName(String fileName) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fileName.length(); i++) {
      char c = fileName.charAt(i);
      if (c == '%') {
        sb.append((char) Integer.parseInt(fileName.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  private synchronized CacheIndex cache(String name) throws IOException {
    CacheIndex ci = caches.get(name);
    if (ci == null) {
      ci = new CacheIndex(name);
      caches.put(name, ci);
    }
    return ci;
  }

  public String[] getSearchIndexNames() {
    return caches.keySet().toArray(new String[0]);
  }

  public void optimizeSearchIndex(String name) {
    CacheIndex ci = caches.get(name);
    if (ci == null) return;
    try {
      for (SubIndex s : ci.subs) {
        s.writer.forceMerge(1);
        s.writer.commit();
      }
    } catch (IOException e) {
      logger.error("Cannot optimize index " + name, e);
    }
  }

  public void shutdown() {
    for (CacheIndex ci : caches.values()) {
      for (SubIndex s : ci.subs) {
        try {
          s.searchers.close();
          s.writer.close();
        } catch (IOException e) {
          logger.error("Cannot close index " + ci.name, e);
        }
      }
    }
    caches.clear();
  }

  public void insert(String name, String key, ValueID value, List<NVPair> attributes, List extra, long segment,
                     ProcessingContext ctx) throws IndexException {
    update(name, key, value, attributes, extra, segment, ctx);
  }

  public void update(final String name, final String key, final ValueID value, final List<NVPair> attributes,
                     List extra, final long segment, ProcessingContext ctx) throws IndexException {
    change(name, ctx, new Change() {
      @Override
      public void apply(CacheIndex ci) throws IOException {
        ci.put(key, value, attributes, segment);
      }
    });
  }

  public void putIfAbsent(final String name, final String key, final ValueID value, final List<NVPair> attributes,
                          List extra, final long segment, ProcessingContext ctx) throws IndexException {
    change(name, ctx, new Change() {
      @Override
      public void apply(CacheIndex ci) throws IOException {
        if (ci.valueOf(key) == null) ci.put(key, value, attributes, segment);
      }
    });
  }

  public void replace(final String name, final String key, final ValueID value, final ValueID previousValue,
                      final List<NVPair> attributes, List extra, final long segment, ProcessingContext ctx)
      throws IndexException {
    change(name, ctx, new Change() {
      @Override
      public void apply(CacheIndex ci) throws IOException {
        if (previousValue.equals(ci.valueOf(key))) ci.put(key, value, attributes, segment);
      }
    });
  }

  public void remove(final String name, final String key, long segment, ProcessingContext ctx) throws IndexException {
    change(name, ctx, new Change() {
      @Override
      public void apply(CacheIndex ci) throws IOException {
        ci.forKey(key).writer.deleteDocuments(new Term(KEY, key));
      }
    });
  }

  public void removeIfValueEqual(final String name, final Map<String, ValueID> toRemove, long segment,
                                 ProcessingContext ctx, boolean fromEviction) throws IndexException {
    change(name, ctx, new Change() {
      @Override
      public void apply(CacheIndex ci) throws IOException {
        for (Map.Entry<String, ValueID> e : toRemove.entrySet()) {
          if (e.getValue().equals(ci.valueOf(e.getKey()))) {
            ci.forKey(e.getKey()).writer.deleteDocuments(new Term(KEY, e.getKey()));
          }
        }
      }
    });
  }

  public void clear(final String name, final long segment, ProcessingContext ctx) throws IndexException {
    change(name, ctx, new Change() {
      @Override
      public void apply(CacheIndex ci) throws IOException {
        for (SubIndex s : ci.subs) {
          s.writer.deleteDocuments(new Term(SEGMENT, Long.toString(segment)));
        }
      }
    });
  }

  private void change(String name, ProcessingContext ctx, Change change) throws IndexException {
    try {
      CacheIndex ci = cache(name);
      synchronized (ci) {
        change.apply(ci);
      }
    } catch (IOException e) {
      throw new IndexException(e);
    }
    ctx.processed();
  }

  // The query stack is read as attribute/value pairs that must all match; an empty stack matches
  // every entry. Group-by, sorting and aggregators are not served.
  public SearchResult searchIndex(String name, List queryStack, boolean includeKeys, boolean includeValues,
                                  Set<String> attributeSet, Set<String> groupByAttributes,
                                  List<NVPair> sortAttributes, List<NVPair> aggregators, int maxResults)
      throws IndexException {
    if (!groupByAttributes.isEmpty() || !sortAttributes.isEmpty() || !aggregators.isEmpty()) {
      throw new IndexException("Group-by, sorting and aggregators are not supported");
    }
    BooleanQuery.Builder query = new BooleanQuery.Builder().add(new MatchAllDocsQuery(), Occur.FILTER);
    for (Object o : queryStack) {
      if (!(o instanceof NVPair)) throw new IndexException("Unsupported query element: " + o);
      NVPair nv = (NVPair) o;
      query.add(new TermQuery(new Term(ATTR + nv.getName(), String.valueOf(nv.getObjectValue()))), Occur.MUST);
    }
    List<NonGroupedQueryResult> results = new ArrayList<NonGroupedQueryResult>();
    boolean anyMatch = false;
    CacheIndex ci = caches.get(name);
    try {
      for (int i = 0; ci != null && i < ci.subs.length; i++) {
        SearcherManager searchers = ci.subs[i].searchers;
        searchers.maybeRefreshBlocking();
        IndexSearcher searcher = searchers.acquire();
        try {
          TopDocs hits = searcher.search(query.build(), Integer.MAX_VALUE);
          anyMatch |= hits.scoreDocs.length > 0;
          for (ScoreDoc hit : hits.scoreDocs) {
            if (maxResults >= 0 && results.size() >= maxResults) break;
            Document doc = searcher.doc(hit.doc);
            results.add(new NonGroupedQueryResult(includeKeys ? doc.get(KEY) : null,
                                                  includeValues ? new ValueID(doc.getField(VALUE).numericValue()
                                                      .longValue()) : ValueID.NULL_ID));
          }
        } finally {
          searchers.release(searcher);
        }
      }
    } catch (IOException e) {
      throw new IndexException(e);
    }
    return new SearchResult<NonGroupedQueryResult>(results, new ArrayList(), anyMatch);
  }

  // Commits every sub-index and pins that commit's files until the snapshot is released.
  public SyncSnapshot snapshot(String id) throws IndexException {
    final Map<String, List<IndexFile>> files = new HashMap<String, List<IndexFile>>();
    final Map<IndexCommit, SubIndex> pinned = new HashMap<IndexCommit, SubIndex>();
    SyncSnapshot snapshot = new SyncSnapshot() {
      @Override
      public Map<String, List<IndexFile>> getFilesToSync() {
        return files;
      }

      @Override
      public synchronized void release() {
        for (Map.Entry<IndexCommit, SubIndex> e : pinned.entrySet()) {
          try {
            e.getValue().snapshots.release(e.getKey());
            e.getValue().writer.deleteUnusedFiles();
          } catch (IOException ioe) {
            logger.warn("Cannot release index files of " + e.getKey(), ioe);
          }
        }
        pinned.clear();
      }
    };
    try {
      for (CacheIndex ci : caches.values()) {
        List<IndexFile> list = new ArrayList<IndexFile>();
        for (int i = 0; i < ci.subs.length; i++) {
          SubIndex s = ci.subs[i];
          s.writer.commit();
          IndexCommit commit = s.snapshots.snapshot();
          pinned.put(commit, s);
          for (String file : commit.getFileNames()) {
            list.add(new IndexFile(String.valueOf(i), file, file, false, s.dir.fileLength(file)));
          }
        }
        files.put(ci.name, list);
      }
    } catch (IOException e) {
      snapshot.release();
      throw new IndexException(e);
    }
    logger.info("Index snapshot for " + id + ": " + files.keySet());
    return snapshot;
  }

  public InputStream getIndexFile(String cacheName, String indexId, String fileName) throws IOException {
    CacheIndex ci = caches.get(cacheName);
    if (ci == null) throw new IOException("No index for " + cacheName);
    try (IndexInput in = ci.subs[Integer.parseInt(indexId)].dir.openInput(fileName, IOContext.READONCE)) {
      byte[] data = new byte[(int) in.length()];
      in.readBytes(data, 0, data.length);
      // reading no bytes gives 0 even at the end, as the InputStream contract says
      return new ByteArrayInputStream(data) {
        @Override
        public synchronized int read(byte[] b, int off, int len) {
          return len == 0 ? 0 : super.read(b, off, len);
        }
      };
    }
  }

  // Appends a received chunk to <indexDir>/<cache>/<indexId>/<file>; init() opens the result.
  public void applyIndexSync(String cacheName, String indexId, String fileName, byte[] data, boolean isTCFile,
                             boolean isLast) throws IOException {
    File file = new File(new File(new File(indexDir, Util.sanitizeCacheName(cacheName)), indexId), fileName);
    Util.ensureDirectory(file.getParentFile());
    try (FileOutputStream out = new FileOutputStream(file, true)) {
      out.write(data);
    }
    if (isLast) logger.debug("Received index file " + file);
  }

  private interface Change {
    void apply(CacheIndex ci) throws IOException;
  }

  private final class CacheIndex {
    private final String     name;
    private final SubIndex[] subs;

    CacheIndex(String name) throws IOException {
      this.name = name;
      this.subs = new SubIndex[Math.max(1, cfg.indexesPerCache)];
      File dir = new File(indexDir, Util.sanitizeCacheName(name));
      for (int i = 0; i < subs.length; i++) {
        subs[i] = new SubIndex(cfg.ramDirectory || cfg.offHeapDirectory ? new ByteBuffersDirectory()
            : FSDirectory.open(new File(dir, String.valueOf(i)).toPath()));
      }
      logger.info("Opened search index " + name);
    }

    SubIndex forKey(String key) {
      return subs[Math.floorMod(key.hashCode(), subs.length)];
    }

    ValueID valueOf(String key) throws IOException {
      SearcherManager searchers = forKey(key).searchers;
      searchers.maybeRefreshBlocking();
      IndexSearcher searcher = searchers.acquire();
      try {
        TopDocs hits = searcher.search(new TermQuery(new Term(KEY, key)), 1);
        if (hits.scoreDocs.length == 0) return null;
        return new ValueID(searcher.doc(hits.scoreDocs[0].doc).getField(VALUE).numericValue().longValue());
      } finally {
        searchers.release(searcher);
      }
    }

    void put(String key, ValueID value, List<NVPair> attributes, long segment) throws IOException {
      Document doc = new Document();
      doc.add(new StringField(KEY, key, Store.YES));
      doc.add(new StoredField(VALUE, value.toLong()));
      doc.add(new StringField(SEGMENT, Long.toString(segment), Store.NO));
      for (NVPair attr : attributes) {
        doc.add(new StringField(ATTR + attr.getName(), String.valueOf(attr.getObjectValue()), Store.NO));
      }
      forKey(key).writer.updateDocument(new Term(KEY, key), doc);
    }
  }

  private final class SubIndex {
    private final Directory              dir;
    private final SnapshotDeletionPolicy snapshots = new SnapshotDeletionPolicy(new KeepOnlyLastCommitDeletionPolicy());
    private final IndexWriter            writer;
    private final SearcherManager        searchers;

    SubIndex(Directory dir) throws IOException {
      this.dir = dir;
      IndexWriterConfig iwc = new IndexWriterConfig().setIndexDeletionPolicy(snapshots);
      if (cfg.maxRamBufferSize > 0) iwc.setRAMBufferSizeMB(cfg.maxRamBufferSize);
      this.writer = new IndexWriter(dir, iwc);
      this.searchers = new SearcherManager(writer, null);
    }
  }
}
