// Stand-in for the host's server configuration context: holds the object server's parts and finds its stages.
package com.tc.objectserver.core.impl;

import com.tc.async.api.Stage;
import com.tc.async.api.StageManager;
import com.tc.l2.api.L2Coordinator;
import com.tc.object.net.ChannelStats;
import com.tc.object.net.DSOChannelManager;
import com.tc.objectserver.api.GarbageCollectionManager;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.api.ObjectRequestManager;
import com.tc.objectserver.api.ServerMapRequestManager;
import com.tc.objectserver.clustermetadata.ServerClusterMetaDataManager;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.gtx.ServerGlobalTransactionManager;
import com.tc.objectserver.handshakemanager.ServerClientHandshakeManager;
import com.tc.objectserver.l1.api.ClientStateManager;
import com.tc.objectserver.locks.LockManager;
import com.tc.objectserver.metadata.MetaDataManager;
import com.tc.objectserver.persistence.api.ManagedObjectStore;
import com.tc.objectserver.search.IndexManager;
import com.tc.objectserver.search.SearchRequestManager;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.objectserver.tx.TransactionBatchManager;
import com.tc.objectserver.tx.TransactionBatchReaderFactory;
import com.tc.objectserver.tx.TransactionalObjectManager;

public class ServerConfigurationContextImpl implements ServerConfigurationContext {

  private final StageManager             stageManager;
  private final ObjectManager            objectManager;
  private final ObjectRequestManager     objectRequestManager;
  private final TransactionBatchManager  transactionBatchManager;
  private final IndexManager             indexManager;
  private final GarbageCollectionManager garbageCollectionManager;

  /**
   * Keeps only six of the arguments and drops the rest, such as the lock manager, channel manager
   * and transaction managers. No getter exists for those here, unlike the Terracotta server's
   * context, which also hands them out.
   */
  public ServerConfigurationContextImpl(StageManager stageManager, ObjectManager objectManager,
                                        ObjectRequestManager objectRequestManager,
                                        ServerMapRequestManager serverTCMapRequestManager,
                                        ManagedObjectStore objectStore, LockManager lockManager,
                                        DSOChannelManager channelManager, ClientStateManager clientStateManager,
                                        ServerTransactionManager transactionManager,
                                        TransactionalObjectManager txnObjectManager,
                                        ServerClientHandshakeManager clientHandshakeManager, ChannelStats channelStats,
                                        L2Coordinator l2Coordinator,
                                        TransactionBatchReaderFactory transactionBatchReaderFactory,
                                        TransactionBatchManager transactionBatchManager,
                                        ServerGlobalTransactionManager gtxm,
                                        ServerClusterMetaDataManager serverClusterMetaDataManager,
                                        MetaDataManager metaDataManager, IndexManager indexManager,
                                        SearchRequestManager searchRequestManager,
                                        GarbageCollectionManager garbageCollectionManager) {
    this.stageManager = stageManager;
    this.objectManager = objectManager;
    this.objectRequestManager = objectRequestManager;
    this.transactionBatchManager = transactionBatchManager;
    this.indexManager = indexManager;
    this.garbageCollectionManager = garbageCollectionManager;
  }

  @Override
  public Stage getStage(String name) {
    return stageManager.getStage(name);
  }

  @Override
  public ObjectManager getObjectManager() {
    return objectManager;
  }

  @Override
  public ObjectRequestManager getObjectRequestManager() {
    return objectRequestManager;
  }

  @Override
  public TransactionBatchManager getTransactionBatchManager() {
    return transactionBatchManager;
  }

  @Override
  public IndexManager getIndexManager() {
    return indexManager;
  }

  @Override
  public GarbageCollectionManager getGarbageCollectionManager() {
    return garbageCollectionManager;
  }
}
