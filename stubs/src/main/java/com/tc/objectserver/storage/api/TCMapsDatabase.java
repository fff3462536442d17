// Stand-in for the host's storage API: the database of the entries of managed maps.
package com.tc.objectserver.storage.api;

import com.tc.object.ObjectID;
import com.tc.objectserver.persistence.db.BatchedTransaction;
import com.tc.objectserver.persistence.db.TCCollectionsSerializer;
import com.tc.objectserver.persistence.db.TCDatabaseException;

import java.io.IOException;
import java.util.Map;

public interface TCMapsDatabase {

  long count(PersistenceTransaction tx);

  int insert(PersistenceTransaction tx, long id, Object key, Object value, TCCollectionsSerializer serializer)
      throws IOException, TCDatabaseException;

  int update(PersistenceTransaction tx, long id, Object key, Object value, TCCollectionsSerializer serializer)
      throws IOException, TCDatabaseException;

  int delete(PersistenceTransaction tx, long id, Object key, TCCollectionsSerializer serializer)
      throws TCDatabaseException, IOException;

  int deleteCollection(long id, PersistenceTransaction tx) throws TCDatabaseException;

  void deleteCollectionBatched(long id, BatchedTransaction batchedTransaction) throws TCDatabaseException;

  void loadMap(PersistenceTransaction tx, long id, Map map, TCCollectionsSerializer serializer)
      throws TCDatabaseException;

  BackingMapFactory getBackingMapFactory(TCCollectionsSerializer serializer);

  interface BackingMapFactory {

    Map createBackingMapFor(ObjectID mapID);

    Map createBackingTinyMapFor(ObjectID mapID);
  }
}
