/*
 * Subclasses the library's concurrent off-heap clock cache only to add TCDestroyable. It adds no
 * fields or methods. Both constructors pass their arguments straight to the superclass: one
 * supplies an eviction listener and the other does not.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.objectserver.persistence.db.TCDestroyable;
import com.terracottatech.offheapstore.concurrent.ConcurrentOffHeapClockCache;
import com.terracottatech.offheapstore.eviction.EvictionListener;
import com.terracottatech.offheapstore.paging.PageSource;
import com.terracottatech.offheapstore.storage.StorageEngine;
import com.terracottatech.offheapstore.util.Factory;

public class TCConcurrentOffHeapClockCache<K, V> extends ConcurrentOffHeapClockCache<K, V> implements TCDestroyable {

  public TCConcurrentOffHeapClockCache(PageSource tableSource,
                                       Factory<? extends StorageEngine<? super K, ? super V>> storageEngineFactory,
                                       EvictionListener<K, V> evictionListener, long tableSize, int concurrency) {
    // The cast to raw Factory drops the wildcard generic bound, so the compiler accepts the
    // factory through an unchecked conversion.
    super(tableSource, (Factory) storageEngineFactory, evictionListener, tableSize, concurrency);
  }

  public TCConcurrentOffHeapClockCache(PageSource tableSource,
                                       Factory<? extends StorageEngine<? super K, ? super V>> storageEngineFactory,
                                       long tableSize, int concurrency) {
    // Same raw cast, with no eviction listener passed.
    super(tableSource, (Factory) storageEngineFactory, tableSize, concurrency);
  }

}
