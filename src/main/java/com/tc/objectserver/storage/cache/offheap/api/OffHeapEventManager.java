/*
 * Contract for the off-heap monitor: store stats come in through initObjectStoreStats, listeners
 * join and leave through register and unregister, and shutdown ends the monitoring.
 */
package com.tc.objectserver.storage.cache.offheap.api;

import com.tc.objectserver.persistence.api.ManagedObjectStoreStats;

/**
 * Watches off-heap use and tells the registered listeners when it crosses their limits.
 */
public interface OffHeapEventManager {

  void initObjectStoreStats(ManagedObjectStoreStats managedObjectStoreStats);

  void registerForMemoryEvents(OffHeapEventsListener listener);

  void unregisterForMemoryEvents(OffHeapEventsListener listener);

  void shutdown();
}
