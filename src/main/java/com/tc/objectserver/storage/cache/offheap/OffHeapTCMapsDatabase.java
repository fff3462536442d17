/*
 * Wraps another maps database and forwards every persistence call to it unchanged: count, insert,
 * update, delete, batched delete and loadMap. Its one addition is a backing-map factory that
 * allocates maps off-heap through the storage manager. Page and table sizes come from the cache
 * config, and a portability built on the caller's serializer handles both keys and values. A
 * smaller tiny-map variant shrinks and caps those sizes.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.object.ObjectID;
import com.tc.objectserver.persistence.db.BatchedTransaction;
import com.tc.objectserver.persistence.db.TCCollectionsSerializer;
import com.tc.objectserver.persistence.db.TCDatabaseException;
import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.TCMapsDatabase;
import com.tc.objectserver.storage.cache.offheap.api.MapDataPortability;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.terracottatech.offheapstore.storage.portability.Portability;

import java.io.IOException;
import java.util.Map;

public class OffHeapTCMapsDatabase implements TCMapsDatabase {
  private final TCMapsDatabase            mapsDatabase;
  private final OffHeapCacheConfig        cacheConfig;
  private final OffheapStorageManager offHeapStorageManager;

  private static final TCLogger logger = TCLogging.getLogger(OffHeapTCMapsDatabase.class);

  public OffHeapTCMapsDatabase(OffHeapCacheConfig cacheConfig, TCMapsDatabase mapsDatabase,
                               OffheapStorageManager offHeapStorageManager) {
    this.cacheConfig = cacheConfig;
    this.mapsDatabase = mapsDatabase;
    this.offHeapStorageManager = offHeapStorageManager;
    // toString reads mapsDatabase's class, so the field must be assigned before this line, and a
    // null mapsDatabase fails here with a NullPointerException.
    logger.info("Created: " + toString());
  }

  @Override
  public long count(PersistenceTransaction tx) {
    return mapsDatabase.count(tx);
  }

  @Override
  public int delete(PersistenceTransaction tx, long id, Object key, TCCollectionsSerializer serializer)
      throws TCDatabaseException, IOException {
    return mapsDatabase.delete(tx, id, key, serializer);
  }

  @Override
  public int deleteCollection(long id, PersistenceTransaction tx) throws TCDatabaseException {
    return mapsDatabase.deleteCollection(id, tx);
  }

  @Override
  public void deleteCollectionBatched(long id, BatchedTransaction batchedTransaction) throws TCDatabaseException {
    mapsDatabase.deleteCollectionBatched(id, batchedTransaction);
  }

  @Override
  public void loadMap(PersistenceTransaction tx, long id, Map map, TCCollectionsSerializer serializer)
      throws TCDatabaseException {
    mapsDatabase.loadMap(tx, id, map, serializer);
  }

  @Override
  public BackingMapFactory getBackingMapFactory(final TCCollectionsSerializer serializer) {
    // A new factory is made on each call and captures this serializer, so maps from different
    // factories encode entries with their own serializer.
    return new BackingMapFactory() {
      @Override
      public Map createBackingMapFor(ObjectID mapID) {
        return createBackingOffheapMapFor(mapID, cacheConfig.getMinMapPageSize(), cacheConfig.getMaxMapPageSize(),
                                          cacheConfig.getMapTableSize());
      }

      @Override
      public Map createBackingTinyMapFor(ObjectID mapID) {
        // Takes a quarter of the minimum page size, capped at 1024. For example, 8192 gives 2048,
        // which is capped to 1024, while 2048 gives 512. Integer division makes a minimum below 4
        // give 0. The result is used as both the minimum and maximum page size, which fixes the
        // page size.
        int mapPageSize = Math.min(cacheConfig.getMinMapPageSize() / 4, 1024);
        // Takes an eighth of the table size, capped at 16. For example, 256 gives 32, capped to
        // 16, while 64 gives 8, and a size below 8 gives 0.
        int mapTableSize = Math.min(cacheConfig.getMapTableSize() / 8, 16);
        return createBackingOffheapMapFor(mapID, mapPageSize, mapPageSize, mapTableSize);
      }

      private Map createBackingOffheapMapFor(ObjectID mapID, int minPageSize, int maxPageSize, int mapTableSize) {
        // One portability instance serves as both the key and value portability, so keys and
        // values are encoded the same way.
        Portability<Object> portability = new MapDataPortability(serializer);
        return offHeapStorageManager.createOffHeapMap(minPageSize,
                                                                              maxPageSize, mapTableSize,
                                                                              cacheConfig.getMapConcurrency(),
                                                                              portability, portability);
      }
    };
  }

  @Override
  public String toString() {
    // Names both this wrapper and the wrapped class, for example "OffHeapTCMapsDatabase - backed
    // by X".
    return getClass().getSimpleName() + " - backed by " + mapsDatabase.getClass().getSimpleName();
  }

  @Override
  public int update(PersistenceTransaction tx, long id, Object key, Object value, TCCollectionsSerializer serializer)
      throws IOException, TCDatabaseException {
    return mapsDatabase.update(tx, id, key, value, serializer);
  }

  @Override
  public int insert(PersistenceTransaction tx, long id, Object key, Object value, TCCollectionsSerializer serializer)
      throws IOException, TCDatabaseException {
    return mapsDatabase.insert(tx, id, key, value, serializer);
  }
}
