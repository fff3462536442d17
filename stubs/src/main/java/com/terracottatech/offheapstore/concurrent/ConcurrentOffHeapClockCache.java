// Stand-in for the off-heap store library: an off-heap map that, when the pages are spent, evicts mappings not read since the clock hand last passed them, telling the listener of each; a victim cache also evicts when a thief needs room.
package com.terracottatech.offheapstore.concurrent;

import com.terracottatech.offheapstore.eviction.EvictionListener;
import com.terracottatech.offheapstore.paging.Page;
import com.terracottatech.offheapstore.paging.PageSource;
import com.terracottatech.offheapstore.storage.StorageEngine;
import com.terracottatech.offheapstore.util.Factory;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Map;
import java.util.concurrent.Callable;

public class ConcurrentOffHeapClockCache<K, V> extends ConcurrentOffHeapHashMap<K, V> {

  private final EvictionListener<K, V> listener;

  public ConcurrentOffHeapClockCache(PageSource tableSource,
                                     Factory<? extends StorageEngine<? super K, ? super V>> storageEngineFactory,
                                     EvictionListener<K, V> evictionListener, long tableSize, int concurrency) {
    super(tableSource, storageEngineFactory, tableSize, concurrency);
    this.listener = evictionListener;
    for (final Segment<K, V> segment : segments) {
      if (segment.engine.isVictim()) {
        tableSource.addVictim(() -> {
          synchronized (segment) {
            return evict(segment);
          }
        });
      }
    }
  }

  public ConcurrentOffHeapClockCache(PageSource tableSource,
                                     Factory<? extends StorageEngine<? super K, ? super V>> storageEngineFactory,
                                     long tableSize, int concurrency) {
    this(tableSource, storageEngineFactory, null, tableSize, concurrency);
  }

  @Override
  boolean evict(final Segment<K, V> segment) {
    if (segment.ring.isEmpty()) { return false; }
    Map.Entry<Page, Node> hand;
    while ((hand = segment.ring.entrySet().iterator().next()).getValue().referenced) {
      hand.getValue().referenced = false;
      segment.ring.remove(hand.getKey());
      segment.ring.put(hand.getKey(), hand.getValue());
    }
    final Page victim = hand.getKey();
    if (listener != null) {
      listener.evicting(new Callable<Map.Entry<K, V>>() {
        @Override
        public Map.Entry<K, V> call() {
          return new SimpleImmutableEntry<K, V>(segment.engine.readKey(victim), segment.engine.readValue(victim));
        }
      });
    }
    segment.unlink(victim);
    return true;
  }
}
