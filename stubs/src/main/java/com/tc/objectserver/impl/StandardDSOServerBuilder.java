// Stand-in for the host's server builder of a single server group: of its parts only the transaction filter and the object request manager are built here.
package com.tc.objectserver.impl;


import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.async.api.StageManager;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.io.TCFile;
import com.tc.l2.api.L2Coordinator;
import com.tc.l2.ha.WeightGeneratorFactory;
import com.tc.l2.objectserver.L2IndexStateManager;
import com.tc.l2.objectserver.L2ObjectStateManager;
import com.tc.l2.objectserver.L2PassiveSyncStateManager;
import com.tc.l2.objectserver.ServerTransactionFactory;
import com.tc.l2.state.StateSyncManager;
import com.tc.logging.DumpHandlerStore;
import com.tc.config.HaConfig;
import com.tc.logging.TCLogger;
import com.tc.management.L2Management;
import com.tc.management.beans.LockStatisticsMonitor;
import com.tc.management.beans.TCServerInfoMBean;
import com.tc.management.beans.object.ServerDBBackupMBean;
import com.tc.net.ServerID;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.groups.GroupManager;
import com.tc.net.groups.StripeIDStateManager;
import com.tc.net.protocol.tcm.ChannelManager;
import com.tc.net.protocol.transport.ConnectionIDFactory;
import com.tc.object.config.schema.L2DSOConfig;
import com.tc.object.msg.MessageRecycler;
import com.tc.object.net.ChannelStats;
import com.tc.object.net.ChannelStatsImpl;
import com.tc.object.net.DSOChannelManager;
import com.tc.object.persistence.api.PersistentMapStore;
import com.tc.objectserver.api.GarbageCollectionManager;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.api.ObjectRequestManager;
import com.tc.objectserver.api.ServerMapRequestManager;
import com.tc.objectserver.clustermetadata.ServerClusterMetaDataManager;
import com.tc.objectserver.core.api.DSOGlobalServerStats;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.dgc.api.GarbageCollectionInfoPublisher;
import com.tc.objectserver.dgc.api.GarbageCollector;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.gtx.ServerGlobalTransactionManager;
import com.tc.objectserver.handshakemanager.ServerClientHandshakeManager;
import com.tc.objectserver.l1.api.ClientStateManager;
import com.tc.objectserver.locks.LockManager;
import com.tc.objectserver.metadata.MetaDataManager;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;
import com.tc.objectserver.persistence.api.ManagedObjectStore;
import com.tc.objectserver.search.IndexHACoordinator;
import com.tc.objectserver.search.IndexManager;
import com.tc.objectserver.search.SearchRequestManager;
import com.tc.objectserver.storage.api.DBEnvironment;
import com.tc.objectserver.storage.api.DBFactory;
import com.tc.objectserver.tx.PassThruTransactionFilter;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.objectserver.tx.TransactionBatchManagerImpl;
import com.tc.objectserver.tx.TransactionFilter;
import com.tc.objectserver.tx.TransactionalObjectManager;
import com.tc.operatorevent.TerracottaOperatorEventHistoryProvider;
import com.tc.runtime.logging.LongGCLogger;
import com.tc.server.ServerConnectionValidator;
import com.tc.statistics.StatisticsAgentSubSystem;
import com.tc.statistics.StatisticsAgentSubSystemImpl;
import com.tc.statistics.beans.impl.StatisticsGatewayMBeanImpl;
import com.tc.statistics.retrieval.StatisticsRetrievalRegistry;
import com.tc.stats.counter.sampled.SampledCounter;
import com.tc.util.StartupLock;
import com.tc.util.sequence.DGCSequenceProvider;
import com.tc.util.sequence.SequenceGenerator;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import javax.management.MBeanServer;

public class StandardDSOServerBuilder implements DSOServerBuilder {

  /**
   * All three arguments are ignored here, where the host's builder keeps them for the parts it
   * builds.
   */
  public StandardDSOServerBuilder(HaConfig haConfig, TCLogger logger, TCSecurityManager securityManager) {
    // nothing of the settings is needed for the two parts built here
  }

  /**
   * Every method that throws this fails on each call in this stub, where the host's builder builds
   * and returns the part asked for, so only getTransactionFilter and createObjectRequestManager
   * can be called here.
   */
  private static UnsupportedOperationException notHere() {
    return new UnsupportedOperationException("Not built by this stand-in");
  }

  @Override
  public MetaDataManager createMetaDataManager(Sink sink) {
    throw notHere();
  }

  @Override
  public IndexHACoordinator createIndexHACoordinator(L2ConfigurationSetupManager configSetupManager,
                                                     Sink managedObjectRequestSink) throws IOException {
    throw notHere();
  }

  @Override
  public L2IndexStateManager createL2IndexStateManager(IndexHACoordinator indexHACoordinator,
                                                       ServerTransactionManager transactionManager,
                                                       SequenceGenerator indexSequenceGenerator, GroupManager groupManager) {
    throw notHere();
  }

  @Override
  public L2ObjectStateManager createL2ObjectStateManager(ObjectManager objectManager,
                                                         ServerTransactionManager transactionManager) {
    throw notHere();
  }

  @Override
  public L2PassiveSyncStateManager createL2PassiveSyncStateManager(L2IndexStateManager l2IndexStateManager,
                                                                   L2ObjectStateManager l2ObjectStateManager,
                                                                   StateSyncManager stateSyncManager) {
    throw notHere();
  }

  @Override
  public SearchRequestManager createSearchRequestManager(DSOChannelManager channelManager, Sink managedObjectRequestSink) {
    throw notHere();
  }

  @Override
  public TransactionFilter getTransactionFilter(List<PostInit> toInit, StageManager stageManager, int maxStageSize) {
    PassThruTransactionFilter filter = new PassThruTransactionFilter();
    toInit.add(filter);
    return filter;
  }

  @Override
  public ObjectRequestManager createObjectRequestManager(ObjectManager objectMgr, DSOChannelManager channelManager,
                                                         ClientStateManager clientStateMgr,
                                                         ServerTransactionManager transactionMgr, Sink objectRequestSink,
                                                         Sink respondObjectRequestSink, ObjectStatsRecorder statsRecorder,
                                                         List<PostInit> toInit, StageManager stageManager, int maxStageSize,
                                                         DumpHandlerStore dumpHandlerStore) {
    return new ObjectRequestManagerImpl(objectMgr, channelManager, clientStateMgr, objectRequestSink,
                                        respondObjectRequestSink, statsRecorder);
  }

  @Override
  public ServerMapRequestManager createServerMapRequestManager(ObjectManager objectMgr, DSOChannelManager channelManager,
                                                               Sink respondToServerTCMapSink, Sink managedObjectRequestSink,
                                                               ClientStateManager clientStateManager,
                                                               ChannelStats channelStats) {
    throw notHere();
  }

  @Override
  public void populateAdditionalStatisticsRetrivalRegistry(StatisticsRetrievalRegistry registry) {
    throw notHere();
  }

  @Override
  public GroupManager createGroupCommManager(boolean networkedHA, L2ConfigurationSetupManager configManager,
                                             StageManager stageManager, ServerID serverNodeID, Sink httpSink,
                                             StripeIDStateManager stripeIDStateManager, ServerGlobalTransactionManager gtxm) {
    throw notHere();
  }

  @Override
  public GroupManager getClusterGroupCommManager() {
    throw notHere();
  }

  @Override
  public GarbageCollector createGarbageCollector(List<PostInit> toInit, ObjectManagerConfig objectManagerConfig,
                                                 ObjectManager objectMgr, ClientStateManager stateManager,
                                                 StageManager stageManager, int maxStageSize,
                                                 GarbageCollectionInfoPublisher gcPublisher, ObjectManager objectManager,
                                                 ClientStateManager clientStateManager, GCStatsEventPublisher gcEventListener,
                                                 StatisticsAgentSubSystem statsAgentSubSystem,
                                                 DGCSequenceProvider dgcSequenceProvider,
                                                 ServerTransactionManager serverTransactionManager,
                                                 GarbageCollectionManager garbageCollectionManager) {
    throw notHere();
  }

  @Override
  public GCStatsEventPublisher getLocalDGCStatsEventPublisher() {
    throw notHere();
  }

  @Override
  public ServerConfigurationContext createServerConfigurationContext(StageManager stageManager, ObjectManager objMgr,
                                                                     ObjectRequestManager objRequestMgr,
                                                                     ServerMapRequestManager serverTCMapRequestManager,
                                                                     ManagedObjectStore objStore, LockManager lockMgr,
                                                                     DSOChannelManager channelManager,
                                                                     ClientStateManager clientStateMgr,
                                                                     ServerTransactionManager txnMgr,
                                                                     TransactionalObjectManager txnObjectMgr,
                                                                     ChannelStatsImpl channelStats,
                                                                     L2Coordinator l2HACoordinator,
                                                                     TransactionBatchManagerImpl transactionBatchManager,
                                                                     ServerGlobalTransactionManager gtxm,
                                                                     ServerClientHandshakeManager clientHandshakeManager,
                                                                     ServerClusterMetaDataManager clusterMetaDataManager,
                                                                     DSOGlobalServerStats serverStats,
                                                                     ConnectionIDFactory connectionIdFactory, int maxStageSize,
                                                                     ChannelManager genericChannelManager,
                                                                     DumpHandlerStore dumpHandlerStore,
                                                                     MetaDataManager metaDataManager,
                                                                     IndexManager indexManager,
                                                                     SearchRequestManager searchRequestManager,
                                                                     GarbageCollectionManager deleteObjectManager) {
    throw notHere();
  }

  @Override
  public void dump() {
    throw notHere();
  }

  @Override
  public L2Coordinator createL2HACoordinator(TCLogger consoleLogger, DistributedObjectServer server, StageManager stageManager,
                                             GroupManager groupCommsManager, PersistentMapStore persistentMapStore,
                                             L2PassiveSyncStateManager l2PassiveSyncStateManager,
                                             L2ObjectStateManager l2ObjectStateManager,
                                             L2IndexStateManager l2IndexStateManager, ObjectManager objectManager,
                                             IndexHACoordinator indexHACoordinator,
                                             ServerTransactionManager transactionManager, ServerGlobalTransactionManager gtxm,
                                             WeightGeneratorFactory weightGeneratorFactory,
                                             L2ConfigurationSetupManager configurationSetupManager, MessageRecycler recycler,
                                             StripeIDStateManager stripeIDStateManager,
                                             ServerTransactionFactory serverTransactionFactory,
                                             DGCSequenceProvider dgcSequenceProvider,
                                             SequenceGenerator indexSequenceGenerator) {
    throw notHere();
  }

  @Override
  public L2Management createL2Management(TCServerInfoMBean tcServerInfoMBean, LockStatisticsMonitor lockStatisticsMBean,
                                         StatisticsAgentSubSystemImpl statisticsAgentSubSystem,
                                         StatisticsGatewayMBeanImpl statisticsGateway,
                                         L2ConfigurationSetupManager configSetupManager,
                                         DistributedObjectServer distributedObjectServer, InetAddress bind, int jmxPort,
                                         Sink remoteEventsSink, ServerConnectionValidator serverConnectionValidator,
                                         ServerDBBackupMBean serverDBBackupMBean) throws Exception {
    throw notHere();
  }

  @Override
  public void registerForOperatorEvents(L2Management l2Management,
                                        TerracottaOperatorEventHistoryProvider operatorEventHistoryProvider,
                                        MBeanServer l2MbeanServer) {
    throw notHere();
  }

  @Override
  public DBEnvironment createDBEnvironment(boolean persistent, File dbhome, L2DSOConfig l2DSOConfig,
                                           DumpHandlerStore dumpHandlerStore, StageManager stageManager,
                                           SampledCounter l2FaultFromDisk, SampledCounter l2FaultFromOffheap,
                                           SampledCounter l2FlushFromOffheap, DBFactory factory,
                                           boolean offheapEnabled) throws IOException {
    throw notHere();
  }

  @Override
  public LongGCLogger createLongGCLogger(long gcTimeOut) {
    throw notHere();
  }

  @Override
  public StartupLock createStartupLock(TCFile location, boolean retries) {
    throw notHere();
  }

  @Override
  public void initializeContext(ConfigurationContext context) {
    throw notHere();
  }
}
