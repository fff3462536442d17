// Stand-in for the host's server configuration context.
package com.tc.objectserver.core.api;

import com.tc.async.api.ConfigurationContext;
import com.tc.objectserver.api.GarbageCollectionManager;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.api.ObjectRequestManager;
import com.tc.objectserver.search.IndexManager;
import com.tc.objectserver.tx.TransactionBatchManager;

public interface ServerConfigurationContext extends ConfigurationContext {

  IndexManager getIndexManager();

  ObjectManager getObjectManager();

  ObjectRequestManager getObjectRequestManager();

  TransactionBatchManager getTransactionBatchManager();

  GarbageCollectionManager getGarbageCollectionManager();
}
