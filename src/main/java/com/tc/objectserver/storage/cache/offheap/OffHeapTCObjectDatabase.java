/*
 * Puts an off-heap clock cache in front of a delegate database that stores byte arrays under long
 * ids. Writes go to the delegate first and reach the cache only if the delegate reports SUCCESS.
 * Reads check the cache, and on a miss they load from the delegate and cache the result. Deletes
 * clear the cache entry before deleting from the delegate. The cache is built with this object as
 * its eviction listener, so each eviction bumps a counter and is passed on to a second listener,
 * and the first eviction fires an operator event.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.TCDatabaseReturnConstants;
import com.tc.objectserver.storage.api.TCLongToBytesDatabase;
import com.tc.objectserver.storage.cache.offheap.api.LongPortability;
import com.tc.objectserver.storage.cache.offheap.api.OffHeapEventsListener;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.stats.counter.sampled.SampledCounter;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.terracottatech.offheapstore.eviction.EvictionListener;
import com.terracottatech.offheapstore.statistics.MapStatistics;
import com.terracottatech.offheapstore.storage.portability.ByteArrayPortability;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class OffHeapTCObjectDatabase implements TCLongToBytesDatabase, EvictionListener<Long, byte[]>, PrettyPrintable {

  private static final TCLogger                             logger                 = TCLogging
                                                                                       .getLogger(OffHeapTCObjectDatabase.class);

  /**
   * Used by the shorter constructor: evictions are still counted and announced but forwarded
   * nowhere.
   */
  private static final EvictionListener<Long, byte[]>       NULL_EVICTION_LISTENER = new EvictionListener<Long, byte[]>() {
                                                                                     @Override
                                                                                     public void evicting(Callable<Map.Entry<Long, byte[]>> callable) {
                                                                                       // do nothing
                                                                                     }
                                                                                   };

  private final TCLongToBytesDatabase                       delegateObjectDatabase;

  private final TCConcurrentOffHeapClockCache<Long, byte[]> offheapCache;

  /**
   * Incremented in get only when a value missing from the cache was loaded from the delegate and
   * then cached successfully.
   */
  private final SampledCounter                              l2FaultFromOffheap;
  /**
   * Incremented once per eviction callback, before the entry is forwarded.
   */
  private final SampledCounter                              l2FlushFromOffheap;
  private final EvictionListener<Long, byte[]>              listener;

  private final OffHeapEventsListener                       offHeapEventsListener = new OffHeapEventsListenerImpl();
  /**
   * Set after the first eviction, so later evictions skip the operator event. Nothing in this
   * class resets it, including close.
   */
  private volatile boolean                                  offheapEvictionStartedEvent = false;

  public OffHeapTCObjectDatabase(OffHeapCacheConfig cacheConfig, TCLongToBytesDatabase objectDatabase,
                                 OffheapStorageManager offHeapStorageManager, SampledCounter l2FaultFromOffheap,
                                 SampledCounter l2FlushFromOffheap) {
    this(cacheConfig, objectDatabase, offHeapStorageManager, NULL_EVICTION_LISTENER, l2FaultFromOffheap,
         l2FlushFromOffheap);
  }

  public OffHeapTCObjectDatabase(OffHeapCacheConfig cacheConfig, TCLongToBytesDatabase objectDatabase,
                                 OffheapStorageManager offHeapStorageManager,
                                 EvictionListener<Long, byte[]> listener, SampledCounter l2FaultFromOffheap,
                                 SampledCounter l2FlushFromOffheap) {
    this.l2FaultFromOffheap = l2FaultFromOffheap;
    this.l2FlushFromOffheap = l2FlushFromOffheap;
    this.delegateObjectDatabase = objectDatabase;
    // Keys are stored through LongPortability and values as raw byte arrays. The cache is sized
    // from the config's initial data size, table size and concurrency.
    offheapCache = offHeapStorageManager.createOffHeapCache(cacheConfig.getObjectInitialDataSize(),
                                                            cacheConfig.getObjectTableSize(),
                                                            cacheConfig.getObjectConcurrency(), this,
                                                            new LongPortability(), ByteArrayPortability.INSTANCE);
    this.listener = listener;
    logger.info("Created : " + toString());
  }

  /**
   * Any exception is swallowed and reported as false, such as an entry that doesn't fit, so
   * callers can invalidate the id instead of failing a write the delegate already accepted.
   */
  private boolean offheapCachePut(long id, byte[] b) {
    try {
      offheapCache.put(id, b);
      return true;
    } catch (Exception e) {
      // Catch failures such as entries that don't fit in the cache
      logger.warn("Offheap Object Cache put failed for " + id + " - " + e.getMessage());
      return false;
    }
  }

  @Override
  public TCDatabaseReturnConstants.Status insert(long id, byte[] b, PersistenceTransaction tx) {
    // The delegate is written first. If it does not return SUCCESS, the cache is left exactly as
    // it was.
    TCDatabaseReturnConstants.Status status = delegateObjectDatabase.insert(id, b, tx);
    if (status == TCDatabaseReturnConstants.Status.SUCCESS) {
      // Removing on a failed put drops any older cached copy of this id, so a later get reloads
      // the new bytes from the delegate instead of returning stale ones.
      if (!offheapCachePut(id, b)) {
        // We put in delegate DB, but failed to put in offheap cache, so invalidate
        offheapCache.remove(id);
      }
    }
    return status;
  }

  @Override
  public TCDatabaseReturnConstants.Status update(long id, byte[] b, PersistenceTransaction tx) {
    TCDatabaseReturnConstants.Status status = delegateObjectDatabase.update(id, b, tx);
    if (status == TCDatabaseReturnConstants.Status.SUCCESS) {
      // Same ordering and invalidation as insert.
      if (!offheapCachePut(id, b)) {
        // We put in delegate DB, but failed to put in cache, so invalidate
        offheapCache.remove(id);
      }
    }
    return status;
  }

  @Override
  public TCDatabaseReturnConstants.Status put(long id, byte[] b, PersistenceTransaction tx) {
    TCDatabaseReturnConstants.Status status = delegateObjectDatabase.put(id, b, tx);
    if (status == TCDatabaseReturnConstants.Status.SUCCESS) {
      // Same ordering and invalidation as insert.
      if (!offheapCachePut(id, b)) {
        // We put in delegate DB, but failed to put in cache, so invalidate
        offheapCache.remove(id);
      }
    }
    return status;
  }

  /**
   * Returns a cached value if present, otherwise loads it from the delegate DB and caches it
   */
  @Override
  public byte[] get(long id, PersistenceTransaction tx) {
    // A hit returns here without touching the delegate or the counters.
    byte[] rv = offheapCache.get(id);
    if (rv == null) {
      rv = delegateObjectDatabase.get(id, tx);
      // A null from the delegate is not cached, so each lookup of an absent id goes to the
      // delegate again.
      if (rv != null) {
        if (offheapCachePut(id, rv)) {
          l2FaultFromOffheap.increment();
        }
      }
    }
    return rv;
  }

  @Override
  public TCDatabaseReturnConstants.Status delete(long id, PersistenceTransaction tx) {
    // The cache entry is removed whatever the delegate then reports, and the delegate's status is
    // what the caller gets back.
    offheapCache.remove(id);
    return delegateObjectDatabase.delete(id, tx);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " - backed by " + delegateObjectDatabase.getClass().getSimpleName();
  }

  public void close() {
    // Destroys the off-heap cache built in the constructor, then logs.
    offheapCache.destroy();
    logger.info("Destroyed : " + toString());
  }

  public long getOffheapObjectCachedCount() {
    return offheapCache.getSize();
  }

  public SampledCounter getOffHeapFaultRate() {
    return l2FaultFromOffheap;
  }

  public SampledCounter getOffHeapFlushRate() {
    return l2FlushFromOffheap;
  }

  /**
   * Used by Tests
   */
  TCLongToBytesDatabase getDelegateObjectDatabaseForTest() {
    return this.delegateObjectDatabase;
  }

  /**
   * Called by the offheap cache on evictions
   */
  @Override
  public void evicting(Callable<Map.Entry<Long, byte[]>> evictee) {
    // Keep the stats
    l2FlushFromOffheap.increment();
    // The callable itself is passed on unresolved, so the second listener decides whether to read
    // the evicted entry.
    listener.evicting(evictee);
    // Only the first eviction seen with the flag still false fires the eviction-started event.
    if (!offheapEvictionStartedEvent) {
      offHeapEventsListener.fireOffheapEvictionStartedEvent();
      offheapEvictionStartedEvent = true;
    }
  }

  public long getExactOffheapObjectCachedCount() {
    return offheapCache.size();
  }

  public long getOffheapObjectAllocatedMemory() {
    return offheapCache.getOccupiedMemory();
  }

  @Override
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.flush();
    out.println("Offheap ObjectDB Stats");
    // One statistics entry is returned per segment, so the list size is printed as the
    // concurrency.
    List<MapStatistics> segmentStats = offheapCache.getSegmentStatistics();
    out.indent().println("Offheap ObjectDB Concurrency: " + segmentStats.size());
    int count = 0;
    for (MapStatistics segment : segmentStats) {
      // Post-increment numbers the segments from 0, for example Segment[0] and Segment[1] for two
      // segments.
      out.indent().println("Segment[" + count++ + "]");
      out.indent().indent().println("Size: " + segment.getSize());
      out.indent().indent().println("Table capacity: " + segment.getTableCapacity());
      out.indent().indent().println("Used slots: " + segment.getUsedSlotCount());
      out.indent().indent().println("Removed slots: " + segment.getRemovedSlotCount());
      out.indent().indent().println("Hits: " + segment.getHitCount());
      out.indent().indent().println("Misses: " + segment.getMissCount());
      out.indent().indent().println("Puts: " + segment.getPutCount());
      out.indent().indent().println("Allocated memory: " + segment.getAllocatedMemory());
      out.indent().indent().println("Occupied memory: " + segment.getOccupiedMemory());
      out.indent().indent().println("Data allocated: " + segment.getDataAllocatedMemory());
      out.indent().indent().println("Data occupied: " + segment.getDataOccupiedMemory());
    }
    out.flush();
    return out;
  }
}
