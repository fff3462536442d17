/*
 * Callback contract driven by the event manager; a memory report carries the allocated amount, the
 * maximum and their percentage.
 */
package com.tc.objectserver.storage.cache.offheap.api;

/**
 * Told of off-heap memory use, of the share of objects cached off-heap and of the first eviction.
 */
public interface OffHeapEventsListener {

  void fireOffheapMemoryUsageEvent(long allocated, long maxSize, int percentageUsed);

  void fireOffheapObjectCachedEvent(int objectCachedPercentage);

  void fireOffheapEvictionStartedEvent();
}
