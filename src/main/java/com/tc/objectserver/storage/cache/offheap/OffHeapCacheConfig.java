/*
 * Turns the configured maximum data size string into bytes and derives the pool's chunk bounds and
 * the object cache's first page from it; every other getter returns a fixed constant. parseSize
 * runs once in the constructor, so a bad string fails construction, and the derived sizes are
 * recomputed from maxDataSize on each call.
 */
package com.tc.objectserver.storage.cache.offheap;

/**
 * Sizes of the off-heap pool and of the object cache and maps drawn from it. Only the maximum data
 * size is configured; the pool's chunks follow from it and the table and page sizes are fixed.
 */
public class OffHeapCacheConfig {
  private static final int  MAX_CHUNK_SIZE     = 1 << 30;
  private static final int  MIN_CHUNK_SIZE     = 1 << 20;
  private static final int  OBJECT_PAGE_SIZE   = 1 << 20;
  private static final int  OBJECT_TABLE_SIZE  = 1 << 17;
  private static final int  OBJECT_CONCURRENCY = 16;
  private static final int  MIN_MAP_PAGE_SIZE  = 4 * 1024;
  private static final int  MAX_MAP_PAGE_SIZE  = 64 * 1024;
  private static final int  MAP_TABLE_SIZE     = 128;
  private static final int  MAP_CONCURRENCY    = 4;

  private final boolean     enabled;
  private final long        maxDataSize;

  public OffHeapCacheConfig(boolean enabled, String maxDataSize) {
    this.enabled = enabled;
    this.maxDataSize = parseSize(maxDataSize);
  }

  /**
   * A byte count with an optional unit k, m or g (powers of 1024) and an optional b: "512m", "2g",
   * "4096".
   */
  static long parseSize(String size) {
    // Trimming and lower-casing first lets "2G", " 512m " and "4096B" parse the same way as their
    // plain forms.
    String s = size.trim().toLowerCase();
    // The b is stripped first, so "512mb" becomes "512m" and then takes the m shift.
    if (s.endsWith("b")) {
      s = s.substring(0, s.length() - 1);
    }
    int shift = 0;
    if (s.endsWith("k")) {
      shift = 10;
    } else if (s.endsWith("m")) {
      shift = 20;
    } else if (s.endsWith("g")) {
      shift = 30;
    }
    if (shift > 0) {
      // Trimming again accepts a space between the number and the unit, as in "2 g".
      s = s.substring(0, s.length() - 1).trim();
    }
    try {
      long value = Long.parseLong(s);
      // The bound stops the shift from overflowing; for g it is Long.MAX_VALUE >> 30. Negatives
      // are rejected too, and empty or non-numeric text fails in parseLong and ends in the same
      // IllegalArgumentException.
      if (value < 0 || value > (Long.MAX_VALUE >> shift)) { throw new NumberFormatException(); }
      // Example: "512m" gives 512 << 20 = 536870912.
      return value << shift;
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid off-heap maxDataSize: " + size);
    }
  }

  public long getMaxDataSize() {
    return maxDataSize;
  }

  public int getMaxChunkSize() {
    // The cap at 1 << 30 makes the int cast exact: "2g" gives 1073741824, while "512m" stays
    // 536870912.
    return (int) Math.min(maxDataSize, MAX_CHUNK_SIZE);
  }

  public int getMinChunkSize() {
    // Never larger than the max chunk, so with "4096" both bounds are 4096.
    return Math.min(getMaxChunkSize(), MIN_CHUNK_SIZE);
  }

  public int getObjectInitialDataSize() {
    return Math.min(getMaxChunkSize(), OBJECT_PAGE_SIZE);
  }

  public int getObjectTableSize() {
    return OBJECT_TABLE_SIZE;
  }

  public int getObjectConcurrency() {
    return OBJECT_CONCURRENCY;
  }

  public int getMinMapPageSize() {
    return MIN_MAP_PAGE_SIZE;
  }

  public int getMaxMapPageSize() {
    return MAX_MAP_PAGE_SIZE;
  }

  public int getMapTableSize() {
    return MAP_TABLE_SIZE;
  }

  public int getMapConcurrency() {
    return MAP_CONCURRENCY;
  }

  @Override
  public String toString() {
    return "OffHeapCacheConfig[enabled=" + enabled + ", maxDataSize=" + maxDataSize + ", chunks="
           + getMinChunkSize() + ".." + getMaxChunkSize() + ", objectPageSize=" + getObjectInitialDataSize()
           + ", objectTableSize=" + getObjectTableSize() + ", objectConcurrency=" + getObjectConcurrency()
           + ", mapPageSize=" + getMinMapPageSize() + ".." + getMaxMapPageSize() + ", mapTableSize="
           + getMapTableSize() + ", mapConcurrency=" + getMapConcurrency() + "]";
  }
}
