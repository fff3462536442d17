// Stand-in for the off-heap store library: a thread-safe map in segments, each mapping's key and value encoded in a page of the shared page source; the hash index stays on the heap. A put throws when the pages are spent and, for a thief, the victims evict nothing more.
package com.terracottatech.offheapstore.concurrent;

import com.terracottatech.offheapstore.paging.Page;
import com.terracottatech.offheapstore.paging.PageSource;
import com.terracottatech.offheapstore.statistics.MapStatistics;
import com.terracottatech.offheapstore.storage.StorageEngine;
import com.terracottatech.offheapstore.util.Factory;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConcurrentOffHeapHashMap<K, V> extends AbstractMap<K, V> {

  final Segment<K, V>[] segments;

  public ConcurrentOffHeapHashMap(PageSource tableSource, boolean tableAllocationsSteal,
                                  Factory<? extends StorageEngine<? super K, ? super V>> storageEngineFactory,
                                  long tableSize, int concurrency) {
    // This stub ignores tableSource and tableAllocationsSteal and keeps the hash index on the
    // heap, unlike the library's map, which takes its hash tables from tableSource.
    this(tableSource, storageEngineFactory, tableSize, concurrency);
  }

  ConcurrentOffHeapHashMap(PageSource tableSource,
                           Factory<? extends StorageEngine<? super K, ? super V>> storageEngineFactory,
                           long tableSize, int concurrency) {
    segments = new Segment[concurrency];
    for (int i = 0; i < concurrency; i++) {
      segments[i] = new Segment<K, V>((StorageEngine<K, V>) storageEngineFactory.newInstance(), tableSize
                                                                                               / concurrency);
    }
  }

  static int hash(Object key) {
    int h = key.hashCode();
    return h ^ (h >>> 16);
  }

  Segment<K, V> segmentFor(int hash) {
    return segments[(hash & Integer.MAX_VALUE) % segments.length];
  }

  /** Frees one mapping of the segment to make room; a plain map evicts nothing. */
  boolean evict(Segment<K, V> segment) {
    return false;
  }

  @Override
  public V put(K key, V value) {
    int hash = hash(key);
    Segment<K, V> segment = segmentFor(hash);
    while (true) {
      synchronized (segment) {
        Page page = segment.engine.writeMapping(key, value);
        if (page != null) { return segment.install(key, hash, page); }
        if (evict(segment)) {
          continue;
        }
      }
      if (!evictElsewhere(segment)) { throw new IllegalArgumentException("No room off-heap for the mapping of "
                                                                         + key); }
    }
  }

  private boolean evictElsewhere(Segment<K, V> full) {
    for (Segment<K, V> other : segments) {
      if (other != full) {
        synchronized (other) {
          if (evict(other)) { return true; }
        }
      }
    }
    return false;
  }

  @Override
  public V get(Object key) {
    int hash = hash(key);
    Segment<K, V> segment = segmentFor(hash);
    synchronized (segment) {
      Page page = segment.find(key, hash);
      if (page == null) {
        segment.misses++;
        return null;
      }
      segment.hits++;
      segment.ring.get(page).referenced = true;
      return segment.engine.readValue(page);
    }
  }

  @Override
  public boolean containsKey(Object key) {
    int hash = hash(key);
    Segment<K, V> segment = segmentFor(hash);
    synchronized (segment) {
      return segment.find(key, hash) != null;
    }
  }

  @Override
  public V remove(Object key) {
    int hash = hash(key);
    Segment<K, V> segment = segmentFor(hash);
    synchronized (segment) {
      Page page = segment.find(key, hash);
      if (page == null) { return null; }
      V value = segment.engine.readValue(page);
      segment.unlink(page);
      return value;
    }
  }

  @Override
  public int size() {
    int size = 0;
    for (Segment<K, V> segment : segments) {
      synchronized (segment) {
        size += segment.ring.size();
      }
    }
    return size;
  }

  /** Summed without locking, so only about right while writers run. */
  public long getSize() {
    long size = 0;
    for (Segment<K, V> segment : segments) {
      size += segment.count;
    }
    return size;
  }

  public long getOccupiedMemory() {
    long occupied = 0;
    for (Segment<K, V> segment : segments) {
      occupied += segment.occupied;
    }
    return occupied;
  }

  @Override
  public void clear() {
    for (Segment<K, V> segment : segments) {
      synchronized (segment) {
        for (Page page : new ArrayList<Page>(segment.ring.keySet())) {
          segment.unlink(page);
        }
      }
    }
  }

  public void destroy() {
    clear();
  }

  public List<MapStatistics> getSegmentStatistics() {
    List<MapStatistics> stats = new ArrayList<MapStatistics>();
    for (Segment<K, V> segment : segments) {
      synchronized (segment) {
        stats.add(new Statistics(segment));
      }
    }
    return stats;
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return new AbstractSet<Map.Entry<K, V>>() {
      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
        final List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>();
        for (Segment<K, V> segment : segments) {
          synchronized (segment) {
            for (Page page : segment.ring.keySet()) {
              entries.add(new SimpleImmutableEntry<K, V>(segment.engine.readKey(page), segment.engine.readValue(page)));
            }
          }
        }
        final Iterator<Map.Entry<K, V>> snapshot = entries.iterator();
        return new Iterator<Map.Entry<K, V>>() {
          private Map.Entry<K, V> last;

          @Override
          public boolean hasNext() {
            return snapshot.hasNext();
          }

          @Override
          public Map.Entry<K, V> next() {
            return last = snapshot.next();
          }

          @Override
          public void remove() {
            if (last == null) { throw new IllegalStateException(); }
            ConcurrentOffHeapHashMap.this.remove(last.getKey());
            last = null;
          }
        };
      }

      @Override
      public int size() {
        return ConcurrentOffHeapHashMap.this.size();
      }
    };
  }

  static final class Node {
    final int hash;
    boolean   referenced;

    Node(int hash) {
      this.hash = hash;
    }
  }

  /** One lock's share of the mappings: the hash index, and the pages in clock order. */
  static final class Segment<K, V> {
    final StorageEngine<K, V>           engine;
    final long                          tableCapacity;
    final Map<Integer, List<Page>>      index = new HashMap<Integer, List<Page>>();
    final LinkedHashMap<Page, Node>     ring  = new LinkedHashMap<Page, Node>();
    volatile long                       count;
    volatile long                       occupied;
    long                                allocated;
    long                                hits, misses, puts, removes;

    Segment(StorageEngine<K, V> engine, long tableCapacity) {
      this.engine = engine;
      this.tableCapacity = tableCapacity;
    }

    Page find(Object key, int hash) {
      List<Page> pages = index.get(hash);
      if (pages != null) {
        for (Page page : pages) {
          if (engine.equalsKey(key, page)) { return page; }
        }
      }
      return null;
    }

    V install(K key, int hash, Page page) {
      V previous = null;
      Page old = find(key, hash);
      if (old != null) {
        previous = engine.readValue(old);
        unlink(old);
      }
      List<Page> pages = index.get(hash);
      if (pages == null) {
        index.put(hash, pages = new ArrayList<Page>(1));
      }
      pages.add(page);
      ring.put(page, new Node(hash));
      puts++;
      count++;
      occupied += page.size();
      allocated += page.reservedSize();
      return previous;
    }

    void unlink(Page page) {
      int hash = ring.remove(page).hash;
      List<Page> pages = index.get(hash);
      pages.remove(page);
      if (pages.isEmpty()) {
        index.remove(hash);
      }
      engine.freeMapping(page);
      removes++;
      count--;
      occupied -= page.size();
      allocated -= page.reservedSize();
    }
  }

  private static final class Statistics implements MapStatistics {
    private final long size, capacity, used, removed, hits, misses, puts, allocated, occupied;

    /**
     * With no off-heap table here, allocated and occupied memory equal the data figures, and
     * removed counts every unlink so far, whereas the library also counts table memory and reports
     * the slots marked removed in its table.
     */
    Statistics(Segment<?, ?> s) {
      size = s.count;
      capacity = s.tableCapacity;
      used = s.index.size();
      removed = s.removes;
      hits = s.hits;
      misses = s.misses;
      puts = s.puts;
      allocated = s.allocated;
      occupied = s.occupied;
    }

    public long getSize() {
      return size;
    }

    public long getTableCapacity() {
      return capacity;
    }

    public long getUsedSlotCount() {
      return used;
    }

    public long getRemovedSlotCount() {
      return removed;
    }

    public long getHitCount() {
      return hits;
    }

    public long getMissCount() {
      return misses;
    }

    public long getPutCount() {
      return puts;
    }

    public long getAllocatedMemory() {
      return allocated;
    }

    public long getOccupiedMemory() {
      return occupied;
    }

    public long getDataAllocatedMemory() {
      return allocated;
    }

    public long getDataOccupiedMemory() {
      return occupied;
    }
  }
}
