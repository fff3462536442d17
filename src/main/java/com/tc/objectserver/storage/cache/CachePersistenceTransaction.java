/*
 * Defers asking the delegate provider for a real transaction until getTransaction is first called,
 * then hands out that same transaction's handle on later calls. Commit and abort pass through only
 * when a delegate transaction exists, so a wrapper whose handle was never requested commits or
 * aborts nothing.
 */
package com.tc.objectserver.storage.cache;

import com.tc.objectserver.storage.api.PersistenceTransaction;
import com.tc.objectserver.storage.api.PersistenceTransactionProvider;

public class CachePersistenceTransaction implements PersistenceTransaction {
  private final PersistenceTransactionProvider delegatePersistenceTransactionProvider;
  /**
   * Stays null until the first getTransaction call and is never cleared, so one wrapper maps to at
   * most one delegate transaction.
   */
  private PersistenceTransaction                persistenceTransaction = null;

  public CachePersistenceTransaction(PersistenceTransactionProvider delegatePersistenceTransactionProvider) {
    this.delegatePersistenceTransactionProvider = delegatePersistenceTransactionProvider;
  }

  @Override
  public Object getTransaction() {
    // The null check makes creation happen once; every later call returns the handle of the same
    // delegate transaction.
    if (persistenceTransaction == null) {
      persistenceTransaction = delegatePersistenceTransactionProvider.newTransaction();
    }
    return persistenceTransaction.getTransaction();
  }

  @Override
  public void commit() {
    if (persistenceTransaction != null) {
      persistenceTransaction.commit();
    }
  }

  @Override
  public void abort() {
    if (persistenceTransaction != null) {
      persistenceTransaction.abort();
    }
  }

}
