/*
 * Buffers evicted off-heap entries in a byte-bounded map and later writes them to the
 * long-to-bytes database in batched transactions. While a batch is being written, its values sit
 * in a separate in-progress map. Reads therefore check the buffer, then the in-progress map, then
 * the database. After each commit the in-progress entries are dropped and threads waiting on this
 * object's monitor are woken. removeEvictedEntry relies on that wake-up so a delete is never
 * overtaken by a pending write of the same key.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.exception.TCRuntimeException;
import com.tc.objectserver.context.OffHeapEvictedEntriesCommitManager;
import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.PersistenceTransactionProvider;
import com.tc.objectserver.storage.api.TCDatabaseReturnConstants;
import com.tc.objectserver.storage.api.TCLongToBytesDatabase;
import com.tc.properties.TCPropertiesImpl;
import com.tc.util.concurrent.BoundedBytesConcurrentHashMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

class EvictedEntriesCommitManagerImpl implements OffHeapEvictedEntriesCommitManager {
  /**
   * Maximum number of entries written in one transaction, read from a property that has no default
   * here.
   */
  private static final int COMMIT_BATCH                 = TCPropertiesImpl
                                                              .getProperties()
                                                              .getInt("l2.offHeapCache.temp.swap.flush.to.disk.count");
  /**
   * Buffer capped by bytes rather than entries: the property defaults to 100 MB, which is 100 *
   * 1024 * 1024 = 104857600 bytes, sized per entry by the inner class below.
   */
  private final OffheapBoundedBytesConcurrentHashMap evictedEntries                = new OffheapBoundedBytesConcurrentHashMap(
                                                                                                                              TCPropertiesImpl
                                                                                                                                  .getProperties()
                                                                                                                                  .getLong("l2.offHeapCache.temp.swap.throttle.megaBytes",
                                                                                                                                           100L)
                                                                                                                                  * 1024
                                                                                                                                  * 1024);

  // entries taken out of evictedEntries whose write to the database has not been committed yet
  private final ConcurrentHashMap<Long, byte[]>            evictedEntriesCommitInProgress = new ConcurrentHashMap<Long, byte[]>();

  private final TCLongToBytesDatabase                            objectDatabase;
  private final PersistenceTransactionProvider              ptp;

  public EvictedEntriesCommitManagerImpl(TCLongToBytesDatabase objectDatabase, PersistenceTransactionProvider ptp) {
    this.objectDatabase = objectDatabase;
    this.ptp = ptp;
  }

  public void addToEvictedEntries(Entry<Long, byte[]> evictedEntry) {
    this.evictedEntries.put(evictedEntry.getKey(), evictedEntry.getValue());
  }

  /**
   * The lookup order mirrors where a value can live: not yet taken, taken but uncommitted, or
   * already persisted.
   */
  public byte[] getEvictedValue(long key, PersistenceTransaction tx) {
    // A buffered value stays in the buffer when read, so commitEvictedEntries still writes it.
    byte[] rv = this.evictedEntries.get(key);
    if (rv != null) return rv;

    rv = this.evictedEntriesCommitInProgress.get(key);
    if (rv != null) return rv;

    return objectDatabase.get(key, tx);
  }

  @Override
  public void commitEvictedEntries() {
    Map<Long, byte[]> entriesToCommit;
    // Repeats until a pass finds nothing to take, each batch in its own transaction; with
    // COMMIT_BATCH 3 and 5 buffered entries this writes 3, then 2, then stops on an empty map.
    while ((entriesToCommit = getEvictedEntriesToCommit()).isEmpty() == false) {
      PersistenceTransaction ptx = this.ptp.newTransaction();
      for (Entry<Long, byte[]> entry : entriesToCommit.entrySet()) {
        this.objectDatabase.put(entry.getKey(), entry.getValue(), ptx);
      }
      ptx.commit();
      // In-progress entries are released only after commit, so a waiting delete runs after the
      // write has landed.
      notifyCommittedEntries(entriesToCommit);
    }

  }

  /**
   * A key already in progress (an older value still committing) is skipped and stays buffered for
   * a later batch, keeping writes of one key in order. Null keys or values are skipped too.
   */
  private synchronized Map<Long, byte[]> getEvictedEntriesToCommit() {
    Map<Long, byte[]> map = new HashMap<Long, byte[]>();
    int count = 0;
    for (Iterator<Entry<Long, byte[]>> iterator = evictedEntries.entrySet().iterator(); iterator.hasNext();) {
      Entry<Long, byte[]> e = iterator.next();
      Long k = e.getKey();
      byte[] v = e.getValue();
      if (k != null && v != null && this.evictedEntriesCommitInProgress.putIfAbsent(k, v) == null) {
        map.put(k, v);
        // The value is placed in the in-progress map before leaving the buffer, so a concurrent
        // getEvictedValue always finds it in one of the two.
        iterator.remove();
        if (++count >= COMMIT_BATCH) {
          break;
        }
      }
    }
    return map;
  }

  private void notifyCommittedEntries(Map<Long, byte[]> committedEntries) {
    for (Entry<Long, byte[]> entry : committedEntries.entrySet()) {
      Object o = this.evictedEntriesCommitInProgress.remove(entry.getKey());
      // Identity check: the removed value must be the very array that was written.
      if (o != entry.getValue()) { throw new AssertionError("Persisted Value not same for " + entry.getKey()); }
    }
    // Wakes threads blocked in removeEvictedEntry so they can recheck their key.
    synchronized (this) {
      notifyAll();
    }
  }

  public TCDatabaseReturnConstants.Status removeEvictedEntry(long key, PersistenceTransaction tx) {
    // Dropping the buffered value discards a write that has not started. wait() releases the
    // monitor, so committers can finish and notify.
    synchronized (this) {
      this.evictedEntries.remove(key);
      // wait until a pending commit of this key has finished before deleting it
      while (this.evictedEntriesCommitInProgress.containsKey(key)) {
        doWait();
      }
    }
    return this.objectDatabase.delete(key, tx);
  }

  private void doWait() {
    try {
      wait();
    } catch (InterruptedException e) {
      // An interrupt while waiting is rethrown unchecked, abandoning the delete.
      throw new TCRuntimeException(e);
    }
  }

  private class OffheapBoundedBytesConcurrentHashMap extends BoundedBytesConcurrentHashMap<Long, byte[]> {

    public OffheapBoundedBytesConcurrentHashMap(long maxBytes) {
      super(maxBytes);
    }

    @Override
    public long getKeySize(Long key) {
      // Keys are longs, counted as 8 bytes each.
      return 8;
    }

    @Override
    public long getValueSize(byte[] value) {
      return value.length;
    }
  }
}
