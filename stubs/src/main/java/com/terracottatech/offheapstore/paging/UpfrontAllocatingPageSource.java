// Stand-in for the off-heap store library: a fixed budget of off-heap memory taken from the buffer source up front, in chunks, and handed out as pages by first fit; freed pages merge with free neighbours. A thief's allocation that finds no room has the victims evict until it fits; a page larger than the largest chunk fails at once.
package com.terracottatech.offheapstore.paging;

import com.terracottatech.offheapstore.buffersource.BufferSource;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public class UpfrontAllocatingPageSource implements PageSource {

  private static final int                    ALIGNMENT = 8;

  private final long                          maxSize;
  private final List<ByteBuffer>              chunks    = new ArrayList<ByteBuffer>();
  /** Per chunk: free regions, start address to length. */
  private final List<TreeMap<Integer, Integer>> free    = new ArrayList<TreeMap<Integer, Integer>>();
  private final List<BooleanSupplier>         victims   = new CopyOnWriteArrayList<BooleanSupplier>();
  private volatile long                       allocated;

  public UpfrontAllocatingPageSource(BufferSource source, long maxSize, int maxChunk, int minChunk) {
    this.maxSize = maxSize;
    long left = maxSize;
    int chunkSize = maxChunk;
    while (left > 0) {
      int size = (int) Math.min(left, chunkSize);
      ByteBuffer chunk;
      try {
        chunk = source.allocateBuffer(size);
      } catch (OutOfMemoryError e) {
        if (chunkSize / 2 < minChunk) { throw new IllegalArgumentException("Cannot allocate " + left
                                                                           + " more bytes of off-heap memory", e); }
        chunkSize /= 2;
        continue;
      }
      TreeMap<Integer, Integer> regions = new TreeMap<Integer, Integer>();
      regions.put(0, size);
      chunks.add(chunk);
      free.add(regions);
      left -= size;
    }
  }

  @Override
  public Page allocate(int size, boolean thief) {
    Page page;
    boolean evicted = true;
    while ((page = take(size)) == null && thief && evicted) {
      evicted = false;
      for (BooleanSupplier victim : victims) {
        evicted |= victim.getAsBoolean();
      }
    }
    return page;
  }

  @Override
  public void addVictim(BooleanSupplier evictOne) {
    victims.add(evictOne);
  }

  private synchronized Page take(int size) {
    // This stub reserves pages in multiples of 8 bytes by first fit, whereas the library hands out
    // power-of-two sized pages from each chunk.
    int reserve = Math.max(ALIGNMENT, (size + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT);
    // The first chunk is the largest.
    if (chunks.isEmpty() || reserve > chunks.get(0).capacity()) {
      throw new IllegalArgumentException("No off-heap chunk can hold " + size + " bytes");
    }
    for (int c = 0; c < chunks.size(); c++) {
      for (Map.Entry<Integer, Integer> region : free.get(c).entrySet()) {
        int address = region.getKey();
        int length = region.getValue();
        if (length >= reserve) {
          free.get(c).remove(address);
          if (length > reserve) {
            free.get(c).put(address + reserve, length - reserve);
          }
          allocated += reserve;
          ByteBuffer view = chunks.get(c).duplicate();
          view.position(address).limit(address + size);
          return new Page(view.slice(), c, address, reserve);
        }
      }
    }
    return null;
  }

  @Override
  public synchronized void free(Page page) {
    TreeMap<Integer, Integer> regions = free.get(page.chunk);
    int address = page.address;
    int length = page.reserved;
    Map.Entry<Integer, Integer> before = regions.floorEntry(address);
    if (before != null && before.getKey() + before.getValue() == address) {
      address = before.getKey();
      length += before.getValue();
    }
    Integer after = regions.remove(page.address + page.reserved);
    if (after != null) {
      length += after;
    }
    regions.put(address, length);
    allocated -= page.reserved;
  }

  public synchronized long getAllocatedSize() {
    return allocated;
  }

  public long getAllocatedSizeUnSync() {
    return allocated;
  }

  @Override
  public synchronized String toString() {
    int regions = 0;
    for (TreeMap<Integer, Integer> r : free) {
      regions += r.size();
    }
    return "UpfrontAllocatingPageSource[size=" + maxSize + ", chunks=" + chunks.size() + ", allocated=" + allocated
           + ", free regions=" + regions + "]";
  }
}
