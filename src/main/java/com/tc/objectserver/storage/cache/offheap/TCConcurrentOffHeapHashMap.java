/*
 * Subclass of the off-heap library's concurrent hash map that adds the TCDestroyable type and
 * forwards every constructor argument unchanged. Storage, segmenting and page handling all come
 * from the superclass.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.objectserver.persistence.db.TCDestroyable;
import com.terracottatech.offheapstore.concurrent.ConcurrentOffHeapHashMap;
import com.terracottatech.offheapstore.paging.PageSource;
import com.terracottatech.offheapstore.storage.StorageEngine;
import com.terracottatech.offheapstore.util.Factory;

/**
 * Library off-heap hash map with TCDestroyable added, so destroying it gives its pages back to the
 * shared pool.
 */
public class TCConcurrentOffHeapHashMap<K, V> extends ConcurrentOffHeapHashMap<K, V> implements TCDestroyable {

  public TCConcurrentOffHeapHashMap(PageSource tableSource, boolean tableAllocationsSteal,
                                    Factory<? extends StorageEngine<? super K, ? super V>> storageEngineFactory,
                                    long tableSize, int concurrency) {
    // Takes the library constructor's arguments in the same order, so callers build it exactly as
    // they would build the parent.
    super(tableSource, tableAllocationsSteal, storageEngineFactory, tableSize, concurrency);
  }
}
