/*
 * Reports off-heap usage figures by reading them on each call from the cache config, the cached
 * object database and the storage manager, keeping no counts of its own. Map memory is not
 * measured directly but derived as total allocated minus object allocated. prettyPrint writes the
 * object, map and total figures as human-readable sizes, falling back to raw byte counts when
 * formatting throws.
 */
package com.tc.objectserver.storage.cache;

import com.tc.objectserver.storage.api.OffheapStats;
import com.tc.objectserver.storage.cache.offheap.OffHeapCacheConfig;
import com.tc.objectserver.storage.cache.offheap.OffHeapTCObjectDatabase;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.tc.util.Conversion;

public class OffheapStatsImpl implements OffheapStats, PrettyPrintable {

  public final static long                   serialVersionUID = 1L;

  private final transient OffHeapCacheConfig      offheapCacheConfig;
  private final transient OffHeapTCObjectDatabase cachedObjectDatabase;
  private final transient OffheapStorageManager   offheapStorageManager;

  public OffheapStatsImpl(OffHeapCacheConfig offheapCacheConfig, OffHeapTCObjectDatabase cachedObjectDatabase,
                              OffheapStorageManager offheapStorageManager) {
    this.offheapCacheConfig = offheapCacheConfig;
    this.cachedObjectDatabase = cachedObjectDatabase;
    this.offheapStorageManager = offheapStorageManager;
  }

  @Override
  public long getOffHeapFaultRate() {
    // Fault and flush rates are the counter value of the most recent sample in the object
    // database's sampled counters.
    return cachedObjectDatabase.getOffHeapFaultRate().getMostRecentSample().getCounterValue();
  }

  @Override
  public long getOffHeapFlushRate() {
    return cachedObjectDatabase.getOffHeapFlushRate().getMostRecentSample().getCounterValue();
  }

  @Override
  public long getOffheapMaxDataSize() {
    return offheapCacheConfig.getMaxDataSize();
  }

  @Override
  public long getOffheapObjectCachedCount() {
    return cachedObjectDatabase.getOffheapObjectCachedCount();
  }

  @Override
  public long getExactOffheapObjectCachedCount() {
    return cachedObjectDatabase.getExactOffheapObjectCachedCount();
  }
  
  @Override
  public long getOffheapTotalAllocatedSize() {
    return offheapStorageManager.getOffHeapTotalAllocatedSize();
  }

  @Override
  public long getOffheapObjectAllocatedMemory() {
    return cachedObjectDatabase.getOffheapObjectAllocatedMemory();
  }

  @Override
  public long getOffheapMapAllocatedMemory() {
    // Derived from two separate reads, e.g. 1000 bytes allocated in total with 600 held by objects
    // gives 400 for maps.
    return offheapStorageManager.getOffHeapTotalAllocatedSize() - getOffheapObjectAllocatedMemory();
  }

  @Override
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.flush();
    out.println("OffHeap Stats:");
    // Each figure is formatted in its own try, so one failed conversion prints that figure as a
    // plain number without affecting the others; the fallback calls the getter again.
    try {
      out.println("OffHeap Object Allocated: " + Conversion.memoryBytesAsSize(getOffheapObjectAllocatedMemory()));
    } catch(Exception e) {
      out.println("OffHeap Object Allocated: " + getOffheapObjectAllocatedMemory());
    }
    try {
      out.println("OffHeap Map Allocated: " + Conversion.memoryBytesAsSize(getOffheapMapAllocatedMemory()));
    } catch(Exception e) {
      out.println("OffHeap Map Allocated: " + getOffheapMapAllocatedMemory());
    }
    try {
      out.println("OffHeap Total Allocated: " + Conversion.memoryBytesAsSize(getOffheapTotalAllocatedSize()));
    } catch(Exception e) {
      out.println("OffHeap Total Allocated: " + getOffheapTotalAllocatedSize());
    }
    out.flush();
    return out;
  }
}
