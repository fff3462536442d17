/*
 * Tests CachedDBEnvironment, an off-heap cache in front of a MemoryDBEnvironment delegate. Each
 * test opens one through open(), which keeps the OffheapStorageManager in the manager field so
 * allocation can be read, and counts evictions in flushes. With the delegate built with true,
 * which the test names call paranoid mode, evicted objects are still read from the delegate. With
 * false, the temp-swap mode, evicted objects are committed to the delegate by a flush stage, so
 * tests wait for those commits before reading back. Other tests cover backing maps, statistics,
 * operator events, close and lazily opened delegate transactions.
 */
package com.tc.objectserver.storage.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.async.impl.StageManagerImpl;
import com.tc.object.ObjectID;
import com.tc.objectserver.handler.OffHeapNonPersistenceCommitHandler;
import com.tc.objectserver.persistence.db.TCCollectionsSerializer;
import com.tc.objectserver.storage.api.OffheapStats;
import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.PersistenceTransactionProvider;
import com.tc.objectserver.storage.api.TCLongToBytesDatabase;
import com.tc.objectserver.storage.cache.offheap.OffHeapCacheConfig;
import com.tc.objectserver.storage.cache.offheap.OffHeapNonPersistenceTCObjectDatabase;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.objectserver.storage.memory.MemoryDBEnvironment;
import com.tc.operatorevent.TerracottaOperatorEventLogging;
import com.tc.statistics.StatisticRetrievalAction;
import com.tc.stats.counter.sampled.SampledCounter;
import com.tc.stats.counter.sampled.TimeStampedCounterValue;
import com.tc.text.PrettyPrinterImpl;
import com.terracottatech.config.Offheap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

public class CachedDBEnvironmentTest {

  /**
   * Bytes per test value; the statistics test counts each entry as 8 bytes plus this.
   */
  private static final int      VALUE_SIZE = 1000;
  /**
   * Plain Java serialization, used for backing-map keys and values.
   */
  private static final TCCollectionsSerializer SERIALIZER = new TCCollectionsSerializer() {
    public byte[] serialize(Object o) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      new ObjectOutputStream(bytes).writeObject(o);
      return bytes.toByteArray();
    }

    public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
      return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
    }
  };

  private OffheapStorageManager manager;
  /**
   * Handed to the environment as its last counter; the tests expect it to rise when objects are
   * evicted.
   */
  private final Counter         flushes    = new Counter();

  /**
   * A SampledCounter that only counts increments; each sample reports the current total.
   */
  static class Counter implements SampledCounter {
    final AtomicLong count = new AtomicLong();

    public void increment() {
      count.incrementAndGet();
    }

    public TimeStampedCounterValue getMostRecentSample() {
      return new TimeStampedCounterValue(count.get());
    }
  }

  /**
   * Each call replaces the manager field, so a test reads the allocation of its latest
   * environment. A maxDataSize such as 256k sets both the Offheap config and the storage manager's
   * limit.
   */
  private CachedDBEnvironment open(MemoryDBEnvironment delegate, final String maxDataSize) throws Exception {
    Offheap offheap = new Offheap() {
      public boolean getEnabled() {
        return true;
      }

      public String getMaxDataSize() {
        return maxDataSize;
      }
    };
    manager = new OffheapStorageManager(new OffHeapCacheConfig(true, maxDataSize));
    // The flush stage runs OffHeapNonPersistenceCommitHandler; the other Counter passed here is
    // never read by these tests.
    CachedDBEnvironment env = new CachedDBEnvironment(
        delegate, offheap, adapter -> { }, manager,
        new StageManagerImpl().createStage("offheap_non_persistence_flush_stage",
                                           new OffHeapNonPersistenceCommitHandler(), 4, 100).getSink(),
        new Counter(), flushes);
    assertTrue(env.open());
    return env;
  }

  /**
   * Each value is 1000 bytes of the id's low byte, with the next byte in b[0]. Ids 44 and 300 both
   * fill with 44 but differ in b[0], 0 against 1.
   */
  private static byte[] value(long id) {
    byte[] b = new byte[VALUE_SIZE];
    Arrays.fill(b, (byte) id);
    b[0] = (byte) (id >> 8);
    return b;
  }

  private static void putAll(TCLongToBytesDatabase db, int count) {
    for (long id = 0; id < count; id++) {
      db.put(id, value(id), null);
    }
  }

  private static void assertAllBack(TCLongToBytesDatabase db, int count) {
    for (long id = 0; id < count; id++) {
      // Compares whole contents, so a value from the wrong id or a truncated value fails.
      assertArrayEquals(value(id), db.get(id, null));
    }
  }

  @Test
  public void paranoidModeServesEvictedObjectsFromTheDelegate() throws Exception {
    // 1000 values of 1000 bytes, about 1 MB, cannot fit in a 256k cache, so some are evicted and
    // must then be served by the delegate.
    CachedDBEnvironment env = open(new MemoryDBEnvironment(true, null), "256k");
    TCLongToBytesDatabase db = env.getObjectDatabase();
    putAll(db, 1000);
    assertTrue(flushes.count.get() > 0);
    assertTrue(env.getOffheapStats().getExactOffheapObjectCachedCount() < 1000);
    assertAllBack(db, 1000);
  }

  @Test
  public void tempSwapModeCommitsEvictedObjectsToTheDelegate() throws Exception {
    MemoryDBEnvironment delegate = new MemoryDBEnvironment(false, null);
    CachedDBEnvironment env = open(delegate, "256k");
    TCLongToBytesDatabase db = env.getObjectDatabase();
    putAll(db, 1000);
    assertTrue(env.getOffheapStats().getExactOffheapObjectCachedCount() < 1000);
    // Reads back only after the commits, since evicted entries reach the delegate asynchronously.
    awaitCommitted(env, delegate, 1000);
    assertAllBack(db, 1000);
  }

  private static void awaitCommitted(CachedDBEnvironment env, MemoryDBEnvironment delegate, int count)
      throws InterruptedException {
    // The cached count is read once. The loop then waits until every entry outside the cache is
    // stored in the delegate, for example 750 of 1000 when 250 are cached, and fails after 10
    // seconds.
    long cached = env.getOffheapStats().getExactOffheapObjectCachedCount();
    long deadline = System.currentTimeMillis() + 10000;
    while (stored(delegate, count) < count - cached) {
      assertTrue("evicted entries not committed", System.currentTimeMillis() < deadline);
      Thread.sleep(10);
    }
  }

  @Test
  public void anEvictedObjectReadBackBeforeTheCommitIsStillCommitted() throws Exception {
    MemoryDBEnvironment delegate = new MemoryDBEnvironment(false, null);
    final List<EventContext> commits = new ArrayList<EventContext>();
    // Built directly with a sink that keeps commit contexts instead of running them, so the commit
    // can be held back until after the read.
    OffHeapNonPersistenceTCObjectDatabase swap = new OffHeapNonPersistenceTCObjectDatabase(
        delegate.getObjectDatabase(), delegate.getPersistenceTransactionProvider(), new Sink() {
          public void add(EventContext context) {
            commits.add(context);
          }

          public boolean addLossy(EventContext context) {
            return commits.add(context);
          }
        });
    // Evicting entry 7 queues exactly one commit context.
    swap.evicting(() -> new AbstractMap.SimpleEntry<Long, byte[]>(7L, value(7)));
    // The read happens while that commit is still pending.
    assertArrayEquals(value(7), swap.get(7, null));
    // Running the held commit afterwards must still store the value in the delegate.
    new OffHeapNonPersistenceCommitHandler().handleEvent(commits.get(0));
    assertArrayEquals(value(7), delegate.getObjectDatabase().get(7, null));
  }

  /**
   * Counts how many of ids 0 to count minus 1 the delegate's object database holds.
   */
  private static int stored(MemoryDBEnvironment delegate, int count) {
    int stored = 0;
    for (long id = 0; id < count; id++) {
      if (delegate.getObjectDatabase().get(id, null) != null) stored++;
    }
    return stored;
  }

  @Test
  public void anObjectTooBigForTheCacheStillComesBackInParanoidMode() throws Exception {
    // A 102,400-byte object exceeds the 65,536-byte limit, so it is not cached at all, yet reading
    // it back is expected to work through the delegate.
    CachedDBEnvironment env = open(new MemoryDBEnvironment(true, null), "64k");
    byte[] big = new byte[100 * 1024];
    env.getObjectDatabase().put(7, big, null);
    assertEquals(0, env.getOffheapStats().getExactOffheapObjectCachedCount());
    assertArrayEquals(big, env.getObjectDatabase().get(7, null));
  }

  @Test
  public void backingMapsKeepKeysAndValuesOffHeap() throws Exception {
    CachedDBEnvironment env = open(new MemoryDBEnvironment(true, null), "1m");
    Map map = env.getMapsDatabase().getBackingMapFactory(SERIALIZER).createBackingMapFor(new ObjectID(1));
    Map tiny = env.getMapsDatabase().getBackingMapFactory(SERIALIZER).createBackingTinyMapFor(new ObjectID(2));
    // The normal and the tiny map factory are expected to behave the same way.
    for (Map m : new Map[] { map, tiny }) {
      long before = manager.getOffHeapTotalAllocatedSize();
      for (int i = 0; i < 100; i++) {
        m.put("key" + i, Arrays.asList(i, "value" + i));
      }
      // Allocation must grow, showing the entries are stored off heap.
      assertTrue(manager.getOffHeapTotalAllocatedSize() > before);
      assertEquals(100, m.size());
      assertEquals(Arrays.asList(42, "value42"), m.get("key42"));
      // put returns the value it replaced.
      assertEquals(Arrays.asList(42, "value42"), m.put("key42", "new"));
      // A distinct but equal String finds the entry, so lookup goes by value, not identity.
      assertEquals("new", m.get(new String("key42")));
      assertEquals("new", m.remove("key42"));
      assertFalse(m.containsKey("key42"));
      // 100 puts less the removed key42 leaves 99 entries.
      assertEquals(99, m.entrySet().size());
    }
  }

  @Test
  public void mapPutsTakeRoomFromTheFullObjectCache() throws Exception {
    MemoryDBEnvironment delegate = new MemoryDBEnvironment(false, null);
    CachedDBEnvironment env = open(delegate, "1m");
    // 2000 values of about 1000 bytes more than fill the 1m cache, so it starts full.
    putAll(env.getObjectDatabase(), 2000);
    long evicted = flushes.count.get();
    Map map = env.getMapsDatabase().getBackingMapFactory(SERIALIZER).createBackingMapFor(new ObjectID(1));
    for (int i = 0; i < 200; i++) {
      map.put("key" + i, "value" + i);
    }
    assertEquals(200, map.size());
    // Room for the map entries is expected to come from evicting more objects.
    assertTrue(flushes.count.get() > evicted);
    // Waits for the evicted objects to be committed before trying the oversized put.
    awaitCommitted(env, delegate, 2000);
    evicted = flushes.count.get();
    try {
      // 2 << 20 is 2,097,152 bytes, more than the 1m limit. The put is expected to be refused with
      // IllegalArgumentException without evicting anything.
      map.put("big", new byte[2 << 20]);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals(evicted, flushes.count.get());
    }
  }

  @Test
  public void statsDumpMonitorAndClose() throws Exception {
    // A low threshold and a short interval make a usage event appear quickly. Both are cleared
    // right after open so no later environment sees them.
    System.setProperty("com.tc.l2.offHeapCache.operator.event.generator.threshold", "10");
    System.setProperty("com.tc.l2.offHeapCache.operator.event.generator.sleepInterval", "10");
    final List<String> events = new CopyOnWriteArrayList<String>();
    // Copy-on-write because the test reads the list while events are being added.
    TerracottaOperatorEventLogging.getEventLogger().registerEventCallback(e -> events.add(e.getEventMessage()));
    MemoryDBEnvironment delegate = new MemoryDBEnvironment(true, null);
    CachedDBEnvironment env;
    try {
      env = open(delegate, "1m");
    } finally {
      System.clearProperty("com.tc.l2.offHeapCache.operator.event.generator.threshold");
      System.clearProperty("com.tc.l2.offHeapCache.operator.event.generator.sleepInterval");
    }
    putAll(env.getObjectDatabase(), 200);

    OffheapStats stats = env.getOffheapStats();
    assertEquals(200, stats.getExactOffheapObjectCachedCount());
    // 200 entries of 8 plus 1000 bytes is 201,600 bytes.
    assertEquals(200 * (8 + VALUE_SIZE), stats.getOffheapObjectAllocatedMemory());
    assertEquals(manager.getOffHeapTotalAllocatedSize(), stats.getOffheapTotalAllocatedSize());
    assertTrue(stats.getOffheapTotalAllocatedSize() >= stats.getOffheapObjectAllocatedMemory());
    // 1m is read as 1,048,576 bytes.
    assertEquals(1024 * 1024, stats.getOffheapMaxDataSize());
    StatisticRetrievalAction[] sras = env.getSRAs();
    assertEquals(1, sras.length);
    // The single statistic action reports the total allocated size.
    assertEquals(stats.getOffheapTotalAllocatedSize(), sras[0].retrieveStatisticData()[0].getData());

    // Starts object store monitoring with a fixed count of 200.
    env.initObjectStoreStats(() -> 200L);
    long deadline = System.currentTimeMillis() + 5000;
    // 19% is 201,600 of 1,048,576 bytes, rounded down; the wait gives up after 5 seconds.
    while (!events.toString().contains("memory usage has reached 19%")) {
      assertTrue("no memory usage event in " + events, System.currentTimeMillis() < deadline);
      Thread.sleep(10);
    }

    StringWriter dump = new StringWriter();
    env.prettyPrint(new PrettyPrinterImpl(new PrintWriter(dump))).flush();
    assertTrue(dump.toString().contains("OffHeap Total Allocated"));
    assertTrue(dump.toString().contains("Segment[15]"));

    // Closing is expected to close the delegate and free all off-heap memory.
    env.close();
    assertFalse(delegate.isOpen());
    assertEquals(0, manager.getOffHeapTotalAllocatedSize());
  }

  @Test
  public void aTransactionOpensTheDelegateTransactionOnlyWhenUsed() throws Exception {
    final AtomicInteger opened = new AtomicInteger();
    // Wraps the delegate's provider to count how many delegate transactions are actually opened.
    MemoryDBEnvironment delegate = new MemoryDBEnvironment(true, null) {
      @Override
      public PersistenceTransactionProvider getPersistenceTransactionProvider() {
        final PersistenceTransactionProvider real = super.getPersistenceTransactionProvider();
        return () -> {
          opened.incrementAndGet();
          return real.newTransaction();
        };
      }
    };
    CachedDBEnvironment env = open(delegate, "256k");
    // Committing and aborting a transaction that did no work must not open a delegate transaction.
    PersistenceTransaction unused = env.getPersistenceTransactionProvider().newTransaction();
    unused.commit();
    unused.abort();
    assertEquals(0, opened.get());
    PersistenceTransaction used = env.getPersistenceTransactionProvider().newTransaction();
    // A put under the transaction, followed by getTransaction and commit, opens exactly one
    // delegate transaction.
    env.getObjectDatabase().put(1, value(1), used);
    used.getTransaction();
    used.commit();
    assertEquals(1, opened.get());
  }
}
