// Stand-in for the host's storage API: a database transaction.
package com.tc.objectserver.storage.api;

public interface PersistenceTransaction {

  Object getTransaction();

  void commit();

  void abort();
}
