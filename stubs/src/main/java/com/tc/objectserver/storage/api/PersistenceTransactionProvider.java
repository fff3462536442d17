// Stand-in for the host's storage API: opens database transactions.
package com.tc.objectserver.storage.api;

public interface PersistenceTransactionProvider {

  PersistenceTransaction newTransaction();
}
