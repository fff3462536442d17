/*
 * Extends the server configuration context so that server components can also reach the active
 * server ID manager and the group manager for active servers. The constructor passes every other
 * collaborator to the superclass and keeps these two in final fields. The two getters return those
 * fields unchanged.
 */
package com.tc.objectserver.core.impl;

import com.tc.async.api.StageManager;
import com.tc.l2.api.L2Coordinator;
import com.tc.net.groups.ActiveServerIDManager;
import com.tc.net.groups.GroupManager;
import com.tc.object.net.ChannelStats;
import com.tc.object.net.DSOChannelManager;
import com.tc.objectserver.api.GarbageCollectionManager;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.api.ObjectRequestManager;
import com.tc.objectserver.api.ServerMapRequestManager;
import com.tc.objectserver.clustermetadata.ServerClusterMetaDataManager;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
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

public class EnterpriseServerConfigurationContextImpl extends ServerConfigurationContextImpl implements
    EnterpriseServerConfigurationContext {

  /**
   * Group manager for talking to the other active servers, exposed through
   * getActiveServerGroupManager.
   */
  private final GroupManager         activeServerGroupManager;
  /**
   * Exposed through getActiveServerIDManager.
   */
  private final ActiveServerIDManager activeServerIDManager;

  public EnterpriseServerConfigurationContextImpl(final StageManager stageManager,
                                                  final ObjectManager objectManager,
                                                  final ObjectRequestManager objectRequestManager,
                                                  final ServerMapRequestManager serverTCMapRequestManager,
                                                  final ManagedObjectStore objectDB,
                                                  final LockManager lockManager,
                                                  final DSOChannelManager channelManager,
                                                  final ClientStateManager stateManager,
                                                  final ServerTransactionManager transactionManager,
                                                  final TransactionalObjectManager txnObjectMgr,
                                                  final ServerClientHandshakeManager clientHandshakeManager,
                                                  final ChannelStats stats,
                                                  final L2Coordinator coordinator,
                                                  final TransactionBatchReaderFactory transactionBatchReaderFactory,
                                                  final ServerGlobalTransactionManager gtxm,
                                                  final TransactionBatchManager transactionBatchManager,
                                                  final ActiveServerIDManager activeServerIDManager,
                                                  final GroupManager activeServerGroupManager,
                                                  final ServerClusterMetaDataManager serverClusterMetaDataManager,
                                                  final MetaDataManager metaDataManager,
                                                  final IndexManager indexManager,
                                                  final SearchRequestManager searchRequestManager,
                                                  final GarbageCollectionManager gcManager) {
    // The superclass takes transactionBatchManager before gtxm, the reverse of this constructor's
    // parameter order. Check the order against the superclass signature when editing this call,
    // since a swap of same-typed arguments would not be caught by the compiler.
    // activeServerIDManager and activeServerGroupManager are not passed up and are kept only here.
    super(stageManager, objectManager, objectRequestManager, serverTCMapRequestManager, objectDB, lockManager,
          channelManager, stateManager, transactionManager, txnObjectMgr, clientHandshakeManager, stats, coordinator,
          transactionBatchReaderFactory, transactionBatchManager, gtxm, serverClusterMetaDataManager,
          metaDataManager, indexManager, searchRequestManager, gcManager);
    // Both fields are assigned after super returns, so they are still null if the superclass
    // constructor calls the getters.
    this.activeServerIDManager = activeServerIDManager;
    this.activeServerGroupManager = activeServerGroupManager;
  }

  @Override
  public ActiveServerIDManager getActiveServerIDManager() {
    return this.activeServerIDManager;
  }

  @Override
  public GroupManager getActiveServerGroupManager() {
    return this.activeServerGroupManager;
  }

}
