// Stand-in for the host's database environment: the object and maps databases kept in memory; writes are seen at once and a transaction only marks its use.
package com.tc.objectserver.storage.memory;

import com.tc.logging.TCLogger;
import com.tc.management.beans.object.ServerDBBackupMBean;
import com.tc.object.ObjectID;
import com.tc.objectserver.persistence.api.ManagedObjectStoreStats;
import com.tc.objectserver.persistence.db.BatchedTransaction;
import com.tc.objectserver.persistence.db.TCCollectionsSerializer;
import com.tc.objectserver.persistence.db.TCDatabaseException;
import com.tc.objectserver.storage.api.DBEnvironment;
import com.tc.objectserver.storage.api.OffheapStats;
import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.PersistenceTransactionProvider;
import com.tc.objectserver.storage.api.TCBytesToBytesDatabase;
import com.tc.objectserver.storage.api.TCDatabaseReturnConstants.Status;
import com.tc.objectserver.storage.api.TCIntToBytesDatabase;
import com.tc.objectserver.storage.api.TCLongDatabase;
import com.tc.objectserver.storage.api.TCLongToBytesDatabase;
import com.tc.objectserver.storage.api.TCLongToStringDatabase;
import com.tc.objectserver.storage.api.TCMapsDatabase;
import com.tc.objectserver.storage.api.TCRootDatabase;
import com.tc.objectserver.storage.api.TCStringToStringDatabase;
import com.tc.objectserver.storage.api.TCTransactionStoreDatabase;
import com.tc.statistics.StatisticRetrievalAction;
import com.tc.util.sequence.MutableSequence;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryDBEnvironment implements DBEnvironment {

  private final boolean                              paranoid;
  private final File                                 home;
  private volatile boolean                           open;
  private final Map<Long, byte[]>                    objects = new ConcurrentHashMap<Long, byte[]>();
  private final Map<Long, Map<ByteBuffer, byte[]>>   maps    = new ConcurrentHashMap<Long, Map<ByteBuffer, byte[]>>();

  public MemoryDBEnvironment(boolean paranoid, File home) {
    this.paranoid = paranoid;
    this.home = home;
  }

  private static void use(PersistenceTransaction tx) {
    if (tx != null) tx.getTransaction();
  }

  private final TCLongToBytesDatabase objectDatabase = new TCLongToBytesDatabase() {
    @Override
    public Status insert(long id, byte[] b, PersistenceTransaction tx) {
      return put(id, b, tx);
    }

    @Override
    public Status update(long id, byte[] b, PersistenceTransaction tx) {
      return put(id, b, tx);
    }

    @Override
    public Status put(long id, byte[] b, PersistenceTransaction tx) {
      use(tx);
      objects.put(id, b.clone());
      return Status.SUCCESS;
    }

    @Override
    public byte[] get(long id, PersistenceTransaction tx) {
      use(tx);
      byte[] b = objects.get(id);
      return b == null ? null : b.clone();
    }

    @Override
    public Status delete(long id, PersistenceTransaction tx) {
      use(tx);
      return objects.remove(id) == null ? Status.NOT_FOUND : Status.SUCCESS;
    }
  };

  private final TCMapsDatabase mapsDatabase = new TCMapsDatabase() {
    private Map<ByteBuffer, byte[]> map(long id) {
      return maps.computeIfAbsent(id, k -> new ConcurrentHashMap<ByteBuffer, byte[]>());
    }

    @Override
    public long count(PersistenceTransaction tx) {
      long count = 0;
      for (Map<ByteBuffer, byte[]> map : maps.values()) {
        count += map.size();
      }
      return count;
    }

    @Override
    public int insert(PersistenceTransaction tx, long id, Object key, Object value,
                                   TCCollectionsSerializer serializer) throws IOException {
      use(tx);
      byte[] k = serializer.serialize(key);
      byte[] v = serializer.serialize(value);
      map(id).put(ByteBuffer.wrap(k), v);
      return k.length + v.length;
    }

    @Override
    public int update(PersistenceTransaction tx, long id, Object key, Object value, TCCollectionsSerializer serializer)
        throws IOException {
      return insert(tx, id, key, value, serializer);
    }

    @Override
    public int delete(PersistenceTransaction tx, long id, Object key, TCCollectionsSerializer serializer)
        throws IOException {
      use(tx);
      byte[] k = serializer.serialize(key);
      byte[] v = map(id).remove(ByteBuffer.wrap(k));
      return v == null ? 0 : k.length + v.length;
    }

    @Override
    public int deleteCollection(long id, PersistenceTransaction tx) {
      use(tx);
      Map<ByteBuffer, byte[]> map = maps.remove(id);
      return map == null ? 0 : map.size();
    }

    @Override
    public void deleteCollectionBatched(long id, BatchedTransaction batchedTransaction) {
      deleteCollection(id, null);
    }

    @Override
    public void loadMap(PersistenceTransaction tx, long id, Map map, TCCollectionsSerializer serializer)
        throws TCDatabaseException {
      use(tx);
      try {
        for (Map.Entry<ByteBuffer, byte[]> e : map(id).entrySet()) {
          map.put(serializer.deserialize(e.getKey().array()), serializer.deserialize(e.getValue()));
        }
      } catch (Exception e) {
        throw new TCDatabaseException("Cannot load map " + id + ": " + e);
      }
    }

    @Override
    public BackingMapFactory getBackingMapFactory(TCCollectionsSerializer serializer) {
      return new BackingMapFactory() {
        @Override
        public Map createBackingMapFor(ObjectID mapID) {
          return new HashMap();
        }

        @Override
        public Map createBackingTinyMapFor(ObjectID mapID) {
          return new HashMap();
        }
      };
    }
  };

  @Override
  public boolean open() {
    open = true;
    return true;
  }

  @Override
  public void close() {
    open = false;
  }

  @Override
  public boolean isOpen() {
    return open;
  }

  @Override
  public boolean isParanoidMode() {
    return paranoid;
  }

  @Override
  public File getEnvironmentHome() {
    return home;
  }

  @Override
  public TCLongToBytesDatabase getObjectDatabase() {
    return objectDatabase;
  }

  @Override
  public TCMapsDatabase getMapsDatabase() {
    return mapsDatabase;
  }

  @Override
  public PersistenceTransactionProvider getPersistenceTransactionProvider() {
    return new PersistenceTransactionProvider() {
      @Override
      public PersistenceTransaction newTransaction() {
        return new PersistenceTransaction() {
          @Override
          public Object getTransaction() {
            return this;
          }

          @Override
          public void commit() {
          }

          @Override
          public void abort() {
          }
        };
      }
    };
  }

  @Override
  public TCIntToBytesDatabase getClassDatabase() {
    return null;
  }

  @Override
  public TCLongDatabase getClientStateDatabase() {
    return null;
  }

  @Override
  public TCStringToStringDatabase getClusterStateStoreDatabase() {
    return null;
  }

  @Override
  public TCBytesToBytesDatabase getEvictableOidStoreDatabase() {
    return null;
  }

  @Override
  public TCBytesToBytesDatabase getMapsOidStoreDatabase() {
    return null;
  }

  @Override
  public TCBytesToBytesDatabase getObjectOidStoreDatabase() {
    return null;
  }

  @Override
  public TCBytesToBytesDatabase getOidStoreLogDatabase() {
    return null;
  }

  @Override
  public TCRootDatabase getRootDatabase() {
    return null;
  }

  @Override
  public TCLongToStringDatabase getStringIndexDatabase() {
    return null;
  }

  @Override
  public TCTransactionStoreDatabase getTransactionDatabase() {
    return null;
  }

  @Override
  public MutableSequence getSequence(PersistenceTransactionProvider ptxp, TCLogger logger, String sequenceID,
                                     int startValue) {
    return null;
  }

  @Override
  public void initBackupMbean(ServerDBBackupMBean mBean) {
  }

  @Override
  public void initObjectStoreStats(ManagedObjectStoreStats objectStoreStats) {
  }

  @Override
  public StatisticRetrievalAction[] getSRAs() {
    return new StatisticRetrievalAction[0];
  }

  @Override
  public OffheapStats getOffheapStats() {
    return null;
  }

  @Override
  public void printDatabaseStats(Writer writer) throws IOException {
    writer.write("objects: " + objects.size() + ", map entries: " + mapsDatabase.count(null) + "\n");
  }
}
