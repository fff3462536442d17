/*
 * Owns one upfront-allocating off-heap page source and shares it with every clock cache and hash
 * map this manager builds. The source is sized from the cache config's max data and chunk sizes,
 * and sits on a timing buffer source whose thresholds and halt flag come from TC properties. Each
 * factory method counts what it creates, and on a construction failure it logs a usage report to
 * the console and exits the process with status 3. The report derives a free percentage from the
 * source's allocated size against the configured maximum.
 */
package com.tc.objectserver.storage.cache.offheap.api;

import com.tc.logging.CustomerLogging;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.objectserver.storage.cache.offheap.OffHeapCacheConfig;
import com.tc.objectserver.storage.cache.offheap.TCConcurrentOffHeapClockCache;
import com.tc.objectserver.storage.cache.offheap.TCConcurrentOffHeapHashMap;
import com.tc.properties.TCPropertiesImpl;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.tc.util.Conversion;
import com.terracottatech.offheapstore.buffersource.BufferSource;
import com.terracottatech.offheapstore.buffersource.OffHeapBufferSource;
import com.terracottatech.offheapstore.buffersource.TimingBufferSource;
import com.terracottatech.offheapstore.eviction.EvictionListener;
import com.terracottatech.offheapstore.paging.PageSource;
import com.terracottatech.offheapstore.paging.UpfrontAllocatingPageSource;
import com.terracottatech.offheapstore.storage.LongStorageEngine;
import com.terracottatech.offheapstore.storage.OffHeapBufferHalfStorageEngine;
import com.terracottatech.offheapstore.storage.OffHeapBufferStorageEngine;
import com.terracottatech.offheapstore.storage.portability.ByteArrayPortability;
import com.terracottatech.offheapstore.storage.portability.Portability;
import com.terracottatech.offheapstore.util.Factory;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class OffheapStorageManager implements PrettyPrintable {
  
  private static final TCLogger consoleLogger = CustomerLogging.getConsoleLogger();
  private static final TCLogger logger = TCLogging.getLogger(OffheapStorageManager.class);
  
  private final AtomicLong objectDBCacheCount = new AtomicLong(0L);
  private final AtomicLong mapsDBCacheCount = new AtomicLong(0L);  
  private final UpfrontAllocatingPageSource source;
  private final OffHeapCacheConfig offheapCacheConfig;

  public OffheapStorageManager(OffHeapCacheConfig offHeapCacheConfig) {
    
    // Both thresholds are handed to TimingBufferSource as milliseconds, together with the flag
    // read from the ".halt" sub-key.
    long slow = TCPropertiesImpl.getProperties().getLong("l2.offHeapCache.allocation.slow");
    long critical = TCPropertiesImpl.getProperties().getLong("l2.offHeapCache.allocation.critical");
    boolean halt = TCPropertiesImpl.getProperties().getBoolean("l2.offHeapCache.allocation.critical"
                                                                 + ".halt");
    BufferSource bufferSource = new TimingBufferSource(new OffHeapBufferSource(), slow,
                                                       TimeUnit.MILLISECONDS,
                                                       critical, TimeUnit.MILLISECONDS,
                                                       halt);
    
    //create the page source
    this.source = new UpfrontAllocatingPageSource(bufferSource, offHeapCacheConfig.getMaxDataSize(),
                                                  offHeapCacheConfig.getMaxChunkSize(),
                                                  offHeapCacheConfig.getMinChunkSize());
    // Kept so the failure report can print the config and measure free space against its max data
    // size.
    offheapCacheConfig = offHeapCacheConfig;
  }

  public TCConcurrentOffHeapClockCache<Long, byte[]> createOffHeapCache(int pageSize, int tableSize, int concurrency,
                                                                        EvictionListener<Long, byte[]> evictionListener,
                                                                        LongPortability longPortability,
                                                                        ByteArrayPortability byteArrayPortability) {
    // Values go through a half storage engine that takes pages of pageSize from the shared source
    // and encodes with byteArrayPortability, wrapped in a LongStorageEngine for the Long keys.
    Factory<LongStorageEngine<byte[]>> longStorageEngineFactory = LongStorageEngine.createFactory(
        OffHeapBufferHalfStorageEngine.createFactory(this.source, pageSize, byteArrayPortability,
                                                     false, true));

    try {
      // A null listener selects the constructor that takes no eviction listener.
      if (evictionListener != null) {
        return new TCConcurrentOffHeapClockCache<Long, byte[]>(this.source, longStorageEngineFactory,
                                                               evictionListener, tableSize, concurrency);
      } else {
        return new TCConcurrentOffHeapClockCache<Long, byte[]>(this.source, longStorageEngineFactory,
                                                               tableSize, concurrency);
      }
    } catch (Exception e) {
      consoleLogger.error("Failed to create OffHeap Object DB.");
      consoleLogger.error(getOffHeapUsageRecommendations());
      logger.error(e);
      //fatal condition - can't start without the offheap store.
      System.exit(3);
    } finally {
      // Runs after the return value is built; on the failure path System.exit normally does not
      // return, so in practice this counts caches handed out.
      objectDBCacheCount.incrementAndGet();
    }
    // Reached only if System.exit returns; the throw satisfies Java's rule that every path returns
    // or throws.
    throw new AssertionError("Not to reach here.");
  }
  
  public Map<Object, Object> createOffHeapMap(int minimumDataPageSize, int maximumDataPageSize,
                                              int tableSize, int concurrency,
                                              Portability<Object> keyPortability,
                                              Portability<Object> valuePortability) {
    // Storage engines draw data pages sized between minimumDataPageSize and maximumDataPageSize
    // from the shared source, encoding keys and values with the given portabilities.
    Factory<OffHeapBufferStorageEngine<Object, Object>> storageEngineFactory =
        OffHeapBufferStorageEngine.createFactory(this.source, minimumDataPageSize, maximumDataPageSize,
                                                 keyPortability, valuePortability, true, false);
    try {
      return new TCConcurrentOffHeapHashMap<Object, Object>(this.source, true, storageEngineFactory, tableSize,
                                                            concurrency);
    } catch (Exception e) {
      consoleLogger.error("Failed to create OffHeap Maps DB.");
      consoleLogger.error(getOffHeapUsageRecommendations());
      logger.error(e);
      //fatal condition - can't start without the offheap store.
      System.exit(3);
    } finally {
      // Nothing ever decrements this, so destroyed maps stay counted, as the report text says.
      mapsDBCacheCount.incrementAndGet();
    }
    throw new AssertionError("Not to reach here.");    
  }
  
  private String getOffHeapUsageRecommendations() {
    StringBuffer sb = new StringBuffer();
    sb.append("OffHeap Cache Config : " + offheapCacheConfig + "\n");
    // Free space is 100 minus the truncated used percentage: with 700 MB allocated of a 1000 MB
    // max, used is 70.0, so free is 30.
    long sourceFreePercentage = 100 - ((int) ((double) source.getAllocatedSize() / offheapCacheConfig.getMaxDataSize() * 100));
    try {
      // If memoryBytesAsSize throws, the catch prints the raw byte count instead.
      sb.append("OffHeap Total Allocation : " + Conversion.memoryBytesAsSize(source.getAllocatedSize()) + "\n");
    } catch (Exception e) {
      sb.append("OffHeap Total Allocation : " + source.getAllocatedSize() + "\n");
    }
    sb.append("OffHeap Space Free : " + sourceFreePercentage + "%" + "\n");
    sb.append("\n");
    sb.append("OffHeap Object DB Count : " + objectDBCacheCount.get() + "\n");
    sb.append("OffHeap Maps DB Count (since the start, might include destroyed maps too): " +
        mapsDBCacheCount.get() + "\n");
    sb.append("\n");
    
    // Below 5% free, for example 96% allocated giving 4, the report adds advice to raise
    // maxDataSize.
    if (sourceFreePercentage < 5) {
      try {
        sb.append("You can try increasing OffHeap's maxDataSize (" +
            Conversion.memoryBytesAsSize(offheapCacheConfig.getMaxDataSize()) +
            ") to accomodate more Maps DBs and Object DBs.\n");
      } catch (Exception e) {
        sb.append("You can try increasing OffHeap's maxDataSize (" +
            offheapCacheConfig.getMaxDataSize() +
            ") to accomodate more Maps DBs and Object DBs.\n");
      }
    }
    
    return sb.toString();
  }

  /**
   * Releases nothing; the page source and the caches and maps built from it are left as they are.
   */
  public void close() {
    //WISH : throw exception if called more than once
  }

  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.println("OffHeap Storage Manager Dump:");
    // The dump is just the page source's own toString, flushed at once.
    out.println(source.toString()).flush();
    return out;
  }

  public PageSource getPageSource() {
    return source;
  }

  public long getOffHeapTotalAllocatedSize() {
    // Uses the unsynchronized size read, unlike the failure report, which calls getAllocatedSize.
    return source.getAllocatedSizeUnSync();
  }
}
