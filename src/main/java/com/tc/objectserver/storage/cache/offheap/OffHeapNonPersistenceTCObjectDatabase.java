/*
 * Acts as the object database for an off-heap cache that has no persistent store behind it. Writes
 * are accepted and dropped. Entries the cache evicts are recorded in an evicted-entries commit
 * manager, and a commit context is then queued on a sink. Reads and deletes go to that manager, so
 * get can find only values that were recorded there through evicting. The constructor builds the
 * manager and one context, and both share it.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.exception.TCRuntimeException;
import com.tc.objectserver.context.OffHeapNonPersistenceCommitContext;
import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.PersistenceTransactionProvider;
import com.tc.objectserver.storage.api.TCDatabaseReturnConstants;
import com.tc.objectserver.storage.api.TCLongToBytesDatabase;
import com.terracottatech.offheapstore.eviction.EvictionListener;

import java.util.Map;
import java.util.concurrent.Callable;

public class OffHeapNonPersistenceTCObjectDatabase implements TCLongToBytesDatabase,
    EvictionListener<Long, byte[]> {

  private final EvictedEntriesCommitManagerImpl evictedEntriesCommitManager;
  private final Sink                            evictedCommitSink;
  private final EventContext                    context;

  public OffHeapNonPersistenceTCObjectDatabase(TCLongToBytesDatabase objectDB, PersistenceTransactionProvider txp,
                                               Sink evictedCommitSink) {
    this.evictedCommitSink = evictedCommitSink;
    this.evictedEntriesCommitManager = new EvictedEntriesCommitManagerImpl(objectDB, txp);
    this.context = new OffHeapNonPersistenceCommitContext(evictedEntriesCommitManager);
  }

  /**
   * Insert, update and put report SUCCESS but store nothing, so these values can reach the manager
   * only through evicting.
   */
  @Override
  public TCDatabaseReturnConstants.Status insert(long id, byte[] b, PersistenceTransaction tx) {
    return TCDatabaseReturnConstants.Status.SUCCESS;
  }

  @Override
  public TCDatabaseReturnConstants.Status update(long id, byte[] b, PersistenceTransaction tx) {
    return TCDatabaseReturnConstants.Status.SUCCESS;
  }

  @Override
  public TCDatabaseReturnConstants.Status put(long id, byte[] b, PersistenceTransaction tx) {
    return TCDatabaseReturnConstants.Status.SUCCESS;
  }

  @Override
  public byte[] get(long id, PersistenceTransaction tx) {
    // Returns whatever the manager holds for this id from evictions.
    return evictedEntriesCommitManager.getEvictedValue(id, tx);
  }

  @Override
  public TCDatabaseReturnConstants.Status delete(long id, PersistenceTransaction tx) {
    return evictedEntriesCommitManager.removeEvictedEntry(id, tx);
  }

  @Override
  public String toString() {
    return "TempSwap-TCObjectDatabase";
  }

  @Override
  public void evicting(Callable<Map.Entry<Long, byte[]>> evictee) {
    try {
      // Calling the evictee resolves the entry. Any failure is rethrown unchecked before the sink
      // is touched, so no context is queued for a failed eviction.
      evictedEntriesCommitManager.addToEvictedEntries(evictee.call());
    } catch (Exception e) {
      throw new TCRuntimeException("OffHeap NonPerst evict event failure: " + e);
    }
    // The same context instance is queued for every eviction. It is queued only after the entry
    // has been recorded in the manager.
    evictedCommitSink.addLossy(context);
  }

}
