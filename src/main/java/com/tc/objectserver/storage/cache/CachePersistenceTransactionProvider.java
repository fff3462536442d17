/*
 * Supplies lazy CachePersistenceTransaction wrappers over another provider, so no delegate
 * transaction is opened until a caller asks one of them for its handle.
 */
package com.tc.objectserver.storage.cache;

import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.PersistenceTransactionProvider;

public class CachePersistenceTransactionProvider implements PersistenceTransactionProvider {
  private final PersistenceTransactionProvider delegatePersistenceTransactionProvider;

  public CachePersistenceTransactionProvider(PersistenceTransactionProvider persistenceTransactionProvider) {
    this.delegatePersistenceTransactionProvider = persistenceTransactionProvider;
  }

  @Override
  public PersistenceTransaction newTransaction() {
    // The delegate provider itself is handed over, not a transaction from it.
    return new CachePersistenceTransaction(delegatePersistenceTransactionProvider);
  }
}
