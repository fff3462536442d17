// Stand-in for the host's storage API: the object database, bytes by object id.
package com.tc.objectserver.storage.api;

public interface TCLongToBytesDatabase {

  TCDatabaseReturnConstants.Status insert(long id, byte[] b, PersistenceTransaction tx);

  TCDatabaseReturnConstants.Status update(long id, byte[] b, PersistenceTransaction tx);

  TCDatabaseReturnConstants.Status put(long id, byte[] b, PersistenceTransaction tx);

  byte[] get(long id, PersistenceTransaction tx);

  TCDatabaseReturnConstants.Status delete(long id, PersistenceTransaction tx);
}
