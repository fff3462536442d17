/*
 * Assembles the server-side components for a server array running in active-active mode. A static
 * property chosen when the class loads decides whether the transaction filter and object request
 * manager use the two-phase-commit implementations or are handed to a StandardDSOServerBuilder
 * delegate. The distributed garbage collector, group managers and HA coordinator are always built
 * here. Factory methods share state through instance fields that earlier calls set and later calls
 * read. For that reason createGroupCommManager must run before createServerConfigurationContext
 * and createL2HACoordinator, and createGarbageCollector must run before initializeContext.
 * Off-heap storage is set up once in the constructor and reused by the index coordinator and the
 * database environment.
 */
package com.tc.objectserver.impl;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.async.api.StageManager;
import com.tc.config.HaConfig;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.exception.TCRuntimeException;
import com.tc.handler.CallbackDumpAdapter;
import com.tc.handler.CallbackDumpHandler;
import com.tc.io.TCFile;
import com.tc.l2.api.L2Coordinator;
import com.tc.l2.ha.AAL2HACoordinator;
import com.tc.l2.ha.WeightGeneratorFactory;
import com.tc.l2.objectserver.L2IndexStateManager;
import com.tc.l2.objectserver.L2ObjectStateManager;
import com.tc.l2.objectserver.L2ObjectStateManagerImpl;
import com.tc.l2.objectserver.L2PassiveSyncStateManager;
import com.tc.l2.objectserver.ServerTransactionFactory;
import com.tc.l2.state.StateSyncManager;
import com.tc.logging.DumpHandlerStore;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.EnterpriseL2Management;
import com.tc.management.L2Management;
import com.tc.management.beans.LockStatisticsMonitor;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TCServerInfoMBean;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.management.beans.object.EnterpriseTCServerMbeanImpl;
import com.tc.management.beans.object.ServerDBBackupMBean;
import com.tc.management.operatorevent.OperatorEventsRegistrationListener;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.ServerID;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.groups.AAStripeIDMismatchNotificationProcessor;
import com.tc.net.groups.ActiveServerGroupManagerImpl;
import com.tc.net.groups.ActiveServerIDManagerImpl;
import com.tc.net.groups.GroupManager;
import com.tc.net.groups.L1RemovedNotifier;
import com.tc.net.groups.SingleNodeGroupManager;
import com.tc.net.groups.StripeIDStateManager;
import com.tc.net.groups.StripeTCGroupManagerImpl;
import com.tc.net.groups.TCGroupManagerImpl;
import com.tc.net.groups.VirtualTCGroupManagerImpl;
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
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.core.impl.EnterpriseServerConfigurationContextImpl;
import com.tc.objectserver.dgc.aa.handler.AADGCMessageEventHandler;
import com.tc.objectserver.dgc.aa.handler.AADGCTraverseHandler;
import com.tc.objectserver.dgc.aa.handler.DeleteCompleteMessageEventHandler;
import com.tc.objectserver.dgc.aa.handler.RemoteObjectCollectHandler;
import com.tc.objectserver.dgc.aa.impl.AADGCLogger;
import com.tc.objectserver.dgc.aa.impl.AADGCMessageBroadcasterImpl;
import com.tc.objectserver.dgc.aa.impl.AAGarbageCollectionInfoPublisherImpl;
import com.tc.objectserver.dgc.aa.impl.AAMarkAndSweepAlgorithm;
import com.tc.objectserver.dgc.aa.impl.AAMarkAndSweepGarbageCollector;
import com.tc.objectserver.dgc.aa.impl.RemoteGarbageCollectorManagerImpl;
import com.tc.objectserver.dgc.aa.impl.ServerGarbageCollectorManagerImpl;
import com.tc.objectserver.dgc.aa.msg.GarbageCollectionMessageFactoryImpl;
import com.tc.objectserver.dgc.api.GarbageCollectionInfoPublisher;
import com.tc.objectserver.dgc.api.GarbageCollector;
import com.tc.objectserver.dgc.impl.GCLoggerEventPublisher;
import com.tc.objectserver.dgc.impl.GCStatisticsAgentSubSystemEventListener;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.gtx.ServerGlobalTransactionManager;
import com.tc.objectserver.handler.AAObjectRequestHandler;
import com.tc.objectserver.handler.AATransactionWatermarkBroadcastHandler;
import com.tc.objectserver.handler.AATransactionWatermarkReceiveHandler;
import com.tc.objectserver.handler.CloseChannelHandler;
import com.tc.objectserver.handler.OffHeapNonPersistenceCommitHandler;
import com.tc.objectserver.handshakemanager.ServerClientHandshakeManager;
import com.tc.objectserver.l1.api.ClientStateManager;
import com.tc.objectserver.locks.LockManager;
import com.tc.objectserver.metadata.MetaDataManager;
import com.tc.objectserver.metadata.MetaDataManagerImpl;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;
import com.tc.objectserver.persistence.api.ManagedObjectStore;
import com.tc.objectserver.search.IndexHACoordinator;
import com.tc.objectserver.search.IndexHACoordinatorImpl;
import com.tc.objectserver.search.IndexManager;
import com.tc.objectserver.search.L2IndexStateManagerImpl;
import com.tc.objectserver.search.SearchRequestManager;
import com.tc.objectserver.search.SearchRequestManagerImpl;
import com.tc.objectserver.storage.api.DBEnvironment;
import com.tc.objectserver.storage.api.DBFactory;
import com.tc.objectserver.storage.cache.CachedDBEnvironment;
import com.tc.objectserver.storage.cache.offheap.OffHeapCacheConfig;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.objectserver.tx.AATransactionManager;
import com.tc.objectserver.tx.AATransactionManagerImpl;
import com.tc.objectserver.tx.CommitTransactionMessageToTransactionBatchReader;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.objectserver.tx.TransactionBatchManagerImpl;
import com.tc.objectserver.tx.TransactionFilter;
import com.tc.objectserver.tx.TransactionalObjectManager;
import com.tc.operatorevent.EnterpriseLongGCLogger;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;
import com.tc.operatorevent.TerracottaOperatorEventHistoryProvider;
import com.tc.operatorevent.TerracottaOperatorEventLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogging;
import com.tc.properties.TCPropertiesImpl;
import com.tc.runtime.logging.LongGCLogger;
import com.tc.server.ServerConnectionValidator;
import com.tc.server.TCServer;
import com.tc.statistics.StatisticsAgentSubSystem;
import com.tc.statistics.StatisticsAgentSubSystemImpl;
import com.tc.statistics.beans.impl.StatisticsGatewayMBeanImpl;
import com.tc.statistics.retrieval.StatisticsRetrievalRegistry;
import com.tc.statistics.retrieval.action.SRAL2AAObjectRequestManager;
import com.tc.statistics.retrieval.action.SRAL2AATransactionManager;
import com.tc.stats.counter.sampled.SampledCounter;
import com.tc.util.Assert;
import com.tc.util.BlockingStartupLock;
import com.tc.util.NonBlockingStartupLock;
import com.tc.util.StartupLock;
import com.tc.util.runtime.ThreadDumpUtil;
import com.tc.util.sequence.DGCSequenceProvider;
import com.tc.util.sequence.SequenceGenerator;
import com.tc.util.tickertoken.EnterpriseTickerToken;
import com.tc.util.tickertoken.EnterpriseTickerTokenFactory;
import com.tc.util.tickertoken.GroupTickerTokenManager;
import com.tc.util.tickertoken.handler.TickerTokenMessageHandler;
import com.terracottatech.config.Offheap;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * DSOServerBuilder for active-active operation. Each factory method either builds an active-active
 * component itself or, in the non-two-phase-commit branches, forwards to osServerBuilder. Several
 * results are also kept in fields so later factory calls, dump() and initializeContext can reach
 * them.
 */
public class EnterpriseAADSOServerBuilder implements DSOServerBuilder {

  /**
   * Checked in the constructor to be active-active. It is then consulted for group IDs, the active
   * coordinator flag, the node store, cluster info and the HA mode used for startup locks.
   */
  private final HaConfig                                    haConfig;
  private final TCLogger                                    logger;
  /**
   * Ordering of every group ID in the cluster. It is given to the AA transaction manager, the
   * ticker token manager and the GC publisher and remote manager, so they all see the groups in
   * the same order.
   */
  private final OrderedGroupIDs                             orderedGroupIds;
  private final GroupID                                     thisGroupID;
  private final TCServer                                    tcServer;

  /**
   * Read once from TC properties when the class loads, so it is fixed for the life of the JVM.
   * Every branch on isTwoPhaseCommitEnabled() therefore takes the same side, which keeps
   * osServerBuilder and the AA fields consistent with each other.
   */
  private static final boolean                              AA_2PC_ENABLED    = TCPropertiesImpl
                                                                                  .getProperties()
                                                                                  .getBoolean("l2.serverarray.2pc.enabled");

  /**
   * Non-null only when two-phase commit is off. It is dereferenced only in the branches that run
   * in that same case, because both decisions read the same static flag.
   */
  private DSOServerBuilder                                  osServerBuilder;
  /**
   * Set only by createObjectRequestManager on the two-phase-commit branch. It holds the inner AA
   * manager rather than the restart wrapper returned to the caller, and stays null otherwise,
   * which dump() checks.
   */
  private AAObjectRequestManagerImpl                        aaObjectRequestManager;
  /**
   * Set by createGroupCommManager to the plain TCGroupManagerImpl. With networked HA it is then
   * replaced by the stripe manager that wraps it. createServerConfigurationContext and
   * getClusterGroupCommManager read whichever value is stored at that point.
   */
  private GroupManager                                      clusterGroupManager;
  /**
   * Non-null only after createGroupCommManager has run with networked HA. createL2HACoordinator
   * registers it for state changes only when it is set.
   */
  private StripeTCGroupManagerImpl                          stripeTCGroupManagerImpl;
  /**
   * Set only by getTransactionFilter when two-phase commit is on. dump(), the statistics registry
   * and getAATransactionManager read it and may see null in the other mode.
   */
  private AATransactionManagerImpl                          aaTransactionManager;
  /**
   * Assigned at the end of createGarbageCollector. initializeContext later registers it with the
   * active server group manager, so the collector must exist before the context is initialized.
   */
  private AAMarkAndSweepGarbageCollector                    aaGarbageCollector;
  /**
   * Listens on the local GC publisher passed to createGarbageCollector. It is null until that
   * method runs.
   */
  private GCStatsEventPublisher                             localDGCStatsEventPublisher;
  /**
   * Both off-heap fields are set together in the constructor: both are built when the off-heap
   * config is enabled and both are null when it is not.
   */
  private final OffHeapCacheConfig                          offHeapCacheConfig;
  /**
   * One storage manager instance is shared by the index HA coordinator and the cached DB
   * environment, so both work against the same off-heap store.
   */
  private final OffheapStorageManager                       offHeapStorageManager;
  /**
   * Handed on to the delegate builder, the cluster TCGroupManagerImpl and EnterpriseL2Management.
   */
  private final TCSecurityManager                           securityManager;

  /**
   * Records the configuration and derives the group ordering and this server's group. It builds
   * the delegate builder only for the non-two-phase-commit mode and sets up off-heap storage when
   * the server config enables it.
   */
  public EnterpriseAADSOServerBuilder(HaConfig haConfig, TCLogger logger, TCServer server,
                                      TCSecurityManager securityManager, L2DSOConfig l2Config) {
    this.haConfig = haConfig;
    this.logger = logger;
    this.tcServer = server;
    this.securityManager = securityManager;
    // Enforces active-active mode before anything else is derived from the HA config.
    Assert.assertEquals(this.haConfig.isActiveActive(), true);
    this.orderedGroupIds = new OrderedGroupIDs(this.haConfig.getGroupIDs());
    this.thisGroupID = this.haConfig.getThisGroupID();
    // The delegate is needed only by the branches that run without two-phase commit, so it is not
    // built otherwise.
    if (!isTwoPhaseCommitEnabled()) {
      this.osServerBuilder = new StandardDSOServerBuilder(haConfig, logger, securityManager);
    }

    Offheap offHeap = l2Config.offHeapConfig();
    // The off-heap config is sized from the configured maximum data size. The storage manager is
    // created here once so that later factory calls reuse the same instance.
    if (offHeap.getEnabled()) {
      this.offHeapCacheConfig = new OffHeapCacheConfig(offHeap.getEnabled(), offHeap.getEnabled() ? offHeap
          .getMaxDataSize() : "0");
      this.offHeapStorageManager = new OffheapStorageManager(this.offHeapCacheConfig);
    } else {
      // With off-heap disabled both stay null. createIndexHACoordinator then passes a null storage
      // manager, and createDBEnvironment returns the plain factory environment.
      this.offHeapCacheConfig = null;
      this.offHeapStorageManager = null;
    }
    this.logger.info("Enterprise DSO Server created, active-active mode : " + haConfig.isActiveActive()
                     + " active-coordinator : " + haConfig.isActiveCoordinatorGroup() + " GroupID : " + this.thisGroupID);
  }

  /**
   * Single place that reads the class-load-time flag, so every mode decision in this class agrees.
   */
  private static final boolean isTwoPhaseCommitEnabled() {
    return AA_2PC_ENABLED;
  }

  @Override
  public MetaDataManager createMetaDataManager(Sink sink) {
    return new MetaDataManagerImpl(sink);
  }

  @Override
  public IndexHACoordinator createIndexHACoordinator(L2ConfigurationSetupManager configSetupManager, Sink managedObjectRequestSink) throws IOException {
    return new IndexHACoordinatorImpl(configSetupManager.commonl2Config().indexPath(), managedObjectRequestSink,
                                      configSetupManager.dsoL2Config().getPersistence().getMode(), offHeapStorageManager);
  }

  @Override
  public L2IndexStateManager createL2IndexStateManager(IndexHACoordinator indexHACoordinator,
                                                       ServerTransactionManager transactionManager,
                                                       SequenceGenerator indexSequenceGenerator,
                                                       GroupManager groupManager) {
    return new L2IndexStateManagerImpl(indexHACoordinator, transactionManager, indexSequenceGenerator, groupManager);
  }

  @Override
  public L2ObjectStateManager createL2ObjectStateManager(ObjectManager objectManager,
                                                         ServerTransactionManager transactionManager) {
    return new L2ObjectStateManagerImpl(objectManager, transactionManager);
  }

  @Override
  public L2PassiveSyncStateManager createL2PassiveSyncStateManager(L2IndexStateManager l2IndexStateManager,
                                                                   L2ObjectStateManager l2ObjectStateManager,
                                                                   StateSyncManager stateSyncManager) {
    return new EnterpriseL2PassiveSyncStateManagerImpl(l2IndexStateManager, l2ObjectStateManager, stateSyncManager);
  }

  @Override
  public SearchRequestManager createSearchRequestManager(DSOChannelManager channelManager,
                                                         Sink managedObjectRequestSink) {
    return new SearchRequestManagerImpl(channelManager, managedObjectRequestSink);
  }

  @Override
  public TransactionFilter getTransactionFilter(List<PostInit> toInit, StageManager stageManager, int maxStageSize) {
    if (isTwoPhaseCommitEnabled()) {
      this.aaTransactionManager = new AATransactionManagerImpl(thisGroupID, orderedGroupIds);
      // Both watermark stages wrap the same manager instance, so broadcast and receive handling
      // update shared watermark state.
      stageManager.createStage("aa_transaction_watermark_broadcast_stage",
                               new AATransactionWatermarkBroadcastHandler(this.aaTransactionManager), 1, maxStageSize);
      stageManager.createStage("aa_transaction_watermark_receive_stage",
                               new AATransactionWatermarkReceiveHandler(this.aaTransactionManager), 1, maxStageSize);
      // Added to toInit so its post-init step runs after all stages are created, rather than
      // inside this factory call.
      toInit.add(aaTransactionManager);
      return this.aaTransactionManager;
    } else {
      return this.osServerBuilder.getTransactionFilter(toInit, stageManager, maxStageSize);
    }
  }

  @Override
  public ObjectRequestManager createObjectRequestManager(ObjectManager objectMgr,
                                                         DSOChannelManager channelManager,
                                                         ClientStateManager clientStateMgr,
                                                         ServerTransactionManager transactionMgr,
                                                         Sink objectRequestSink, Sink respondObjectRequestSink,
                                                         ObjectStatsRecorder statsRecorder, List<PostInit> toInit,
                                                         StageManager stageManager, int maxStageSize,
                                                         DumpHandlerStore dumpHandlerStore) {
    // Builds a standard ObjectRequestManagerImpl and wraps it in the AA manager together with a
    // lookup stage sink. Callers receive a restart wrapper around the AA manager, while the field
    // keeps the AA manager itself for statistics and dumps.
    if (isTwoPhaseCommitEnabled()) {
      ObjectRequestManagerImpl orm = new ObjectRequestManagerImpl(objectMgr, channelManager, clientStateMgr,
                                                                  objectRequestSink, respondObjectRequestSink,
                                                                  statsRecorder);
      // The lookup stage's sink is given to the AA manager, which routes object lookups through
      // AAObjectRequestHandler.
      Sink aaObjectLookupSink = stageManager.createStage("aa_object_request_lookup_stage",
                                                         new AAObjectRequestHandler(), 1, maxStageSize).getSink();
      aaObjectRequestManager = new AAObjectRequestManagerImpl(thisGroupID, orm, aaObjectLookupSink);
      toInit.add(aaObjectRequestManager);
      // Registered with the server's dump store here. dump() also adds it to its own handler, so
      // it appears in both kinds of dump.
      dumpHandlerStore.registerForDump(new CallbackDumpAdapter(aaObjectRequestManager));
      // The transaction manager goes only to the restart wrapper, not to the inner request
      // managers.
      return new AAObjectRequestManagerRestartImpl(objectMgr, transactionMgr, aaObjectRequestManager);
    } else {
      return osServerBuilder
          .createObjectRequestManager(objectMgr, channelManager, clientStateMgr, transactionMgr, objectRequestSink,
                                      respondObjectRequestSink, statsRecorder, toInit, stageManager, maxStageSize,
                                      dumpHandlerStore);
    }
  }

  @Override
  public ServerMapRequestManager createServerMapRequestManager(ObjectManager objectMgr,
                                                               DSOChannelManager channelManager,
                                                               Sink respondToServerTCMapSink,
                                                               Sink managedObjectRequestSink,
                                                               ClientStateManager clientStateManager,
                                                               ChannelStats channelStats) {
    // Built the same way in both commit modes; nothing here depends on the two-phase-commit flag.
    return new ServerMapRequestManagerImpl(objectMgr, channelManager, respondToServerTCMapSink,
                                           managedObjectRequestSink, clientStateManager, channelStats);
  }

  @Override
  public void populateAdditionalStatisticsRetrivalRegistry(StatisticsRetrievalRegistry registry) {
    if (isTwoPhaseCommitEnabled()) {
      registry.registerActionInstance(new SRAL2AATransactionManager(aaTransactionManager));
      registry.registerActionInstance(new SRAL2AAObjectRequestManager(aaObjectRequestManager));
    }
  }

  @Override
  public GroupManager createGroupCommManager(boolean networkedHA, L2ConfigurationSetupManager configManager,
                                             StageManager stageManager, ServerID serverNodeID, Sink httpSink,
                                             StripeIDStateManager stripeIDStateManager,
                                             ServerGlobalTransactionManager gtxm) {
    this.clusterGroupManager = new TCGroupManagerImpl(configManager, stageManager, serverNodeID, httpSink,
                                                      haConfig.getNodesStore(), this.securityManager);
    AAStripeIDMismatchNotificationProcessor stripeIDMismatchProcessor = new AAStripeIDMismatchNotificationProcessor();
    if (networkedHA) {
      // The virtual manager is built from the plain TCGroupManagerImpl before the field is
      // overwritten below, so the returned view sits on the raw cluster manager rather than on the
      // stripe wrapper.
      GroupManager virtualGroupManager = new VirtualTCGroupManagerImpl(clusterGroupManager, haConfig.getClusterInfo());
      // The stripe manager also wraps the raw cluster manager and receives the stripe ID state
      // manager, the mismatch processor and the global transaction manager.
      stripeTCGroupManagerImpl = new StripeTCGroupManagerImpl(clusterGroupManager, this.haConfig, stripeIDStateManager,
                                                              stripeIDMismatchProcessor, gtxm);
      // From here on getClusterGroupCommManager and createServerConfigurationContext use the
      // stripe wrapper rather than the raw manager.
      this.clusterGroupManager = stripeTCGroupManagerImpl;
      return virtualGroupManager;
    } else {
      // Without networked HA, the caller gets a single-node manager and stripeTCGroupManagerImpl
      // stays null, so createL2HACoordinator registers no stripe manager.
      return new SingleNodeGroupManager(this.clusterGroupManager.getLocalNodeID());
    }
  }

  @Override
  public GroupManager getClusterGroupCommManager() {
    return this.clusterGroupManager;
  }

  @Override
  public GarbageCollector createGarbageCollector(List<PostInit> toInit,
                                                 ObjectManagerConfig objectManagerConfig,
                                                 ObjectManager objectMgr, ClientStateManager stateManager,
                                                 StageManager stageManager, int maxStageSize,
                                                 GarbageCollectionInfoPublisher gcPublisher,
                                                 ObjectManager objectManager, ClientStateManager clientStateManager,
                                                 GCStatsEventPublisher gcEventListener,
                                                 StatisticsAgentSubSystem statsAgentSubSystem,
                                                 DGCSequenceProvider dgcSequenceProvider,
                                                 ServerTransactionManager serverTransactionManager,
                                                 GarbageCollectionManager garbageCollectionManager) {
    // Rejects young-generation DGC before any stage or component is created, so a failed call
    // leaves nothing half-wired.
    if (objectManagerConfig.isYoungGenDGCEnabled()) { throw new UnsupportedOperationException(
                                                                                              "Young Gen DGC is not supported in Server Stripped mode"); }

    this.localDGCStatsEventPublisher = new GCStatsEventPublisher();
    // The mark stage interval comes from the object manager config. Groups are taken in the shared
    // ordered list so token passing follows the same group order on every server.
    GroupTickerTokenManager groupTickerTokenManager = new GroupTickerTokenManager(thisGroupID,
                                                                                  objectManagerConfig
                                                                                      .getEnterpriseMarkStageInterval(),
                                                                                  this.orderedGroupIds);
    toInit.add(groupTickerTokenManager);
    // One message factory is shared by the remote collect handler, the server GC manager and the
    // remote GC manager, so all of them build GC messages the same way.
    GarbageCollectionMessageFactoryImpl garbageCollectionMessageFactory = new GarbageCollectionMessageFactoryImpl();
    // The AA publisher is given the ordered group IDs. The delete-complete stage and the
    // mark-and-sweep algorithm both publish to this same instance.
    AAGarbageCollectionInfoPublisherImpl aaGCPublisher = new AAGarbageCollectionInfoPublisherImpl(orderedGroupIds);
    RemoteObjectCollectHandler aadgcRemoteObjectCollectHandler = new RemoteObjectCollectHandler(
                                                                                                garbageCollectionMessageFactory);
    // The broadcaster is shared by the server GC manager and the remote GC manager, and it is
    // queued for post-init before either is used.
    AADGCMessageBroadcasterImpl aaBroadcaster = new AADGCMessageBroadcasterImpl(thisGroupID);
    toInit.add(aaBroadcaster);
    ServerGarbageCollectorManagerImpl serverGarbageCollectorManager = new ServerGarbageCollectorManagerImpl(
                                                                                                             thisGroupID,
                                                                                                             objectManager,
                                                                                                             clientStateManager,
                                                                                                             garbageCollectionMessageFactory,
                                                                                                             gcPublisher,
                                                                                                             aaBroadcaster,
                                                                                                             objectManagerConfig
                                                                                                                 .verboseGC());
    // The server GC manager is told when resent transactions in the system have completed, through
    // the transaction manager's callback.
    serverTransactionManager.callBackOnResentTxnsInSystemCompletion(serverGarbageCollectorManager);
    // setup listeners
    gcPublisher.addListener(localDGCStatsEventPublisher);
    toInit.add(serverGarbageCollectorManager);
    // setup handlers and sinks
    stageManager.createStage("aa_ticker_token_message_stage",
                                                         new TickerTokenMessageHandler(groupTickerTokenManager), 1,
                                                         maxStageSize);
    stageManager.createStage("aa_delete_complete_message_stage",
                                                         new DeleteCompleteMessageEventHandler(aaGCPublisher), 1,
                                                         maxStageSize);
    stageManager.createStage("aa_dgc_message_batch_stage", aadgcRemoteObjectCollectHandler, 1,
                                                         maxStageSize);
    stageManager.createStage("aa_dgc_traverser_stage",
                                                         new AADGCTraverseHandler(serverGarbageCollectorManager), 1,
                                                         maxStageSize);
    AADGCMessageEventHandler aaDGCMessageEventHandler = new AADGCMessageEventHandler(serverGarbageCollectorManager);
    stageManager.createStage("aa_dgc__message_stage",
                                                         aaDGCMessageEventHandler, 1, maxStageSize);
    // Tokens of type EnterpriseTickerToken are both created by the registered factory and
    // processed by the server GC manager, so the two registrations must name the same class.
    groupTickerTokenManager.registerTickerTokenProcessor(EnterpriseTickerToken.class, serverGarbageCollectorManager);
    groupTickerTokenManager.registerTickerTokenFactory(EnterpriseTickerToken.class,
                                                       new EnterpriseTickerTokenFactory());
    // The remote GC manager knows this group, the active coordinator group and every group in
    // order. It sends through the shared broadcaster and uses the ticker token manager to
    // coordinate with the other groups.
    RemoteGarbageCollectorManagerImpl remoteGarbageCollectorManager = new RemoteGarbageCollectorManagerImpl(
                                                                                                             thisGroupID,
                                                                                                             haConfig
                                                                                                                 .getActiveCoordinatorGroupID(),
                                                                                                             orderedGroupIds,
                                                                                                             aaBroadcaster,
                                                                                                             garbageCollectionMessageFactory,
                                                                                                             groupTickerTokenManager);
    toInit.add(remoteGarbageCollectorManager);
    // The algorithm reports through the AA publisher and draws DGC sequence numbers from the
    // provider it is given.
    AAMarkAndSweepAlgorithm aaMarkAndSweepAlgorithm = new AAMarkAndSweepAlgorithm(remoteGarbageCollectorManager,
                                                                                  aaGCPublisher, dgcSequenceProvider);
    // The coordinator flag is passed in, so the same collector class is built on every group and
    // the flag tells it whether this group is the active coordinator. It is kept in a field for
    // initializeContext.
    this.aaGarbageCollector = new AAMarkAndSweepGarbageCollector(objectMgr, aaMarkAndSweepAlgorithm, gcPublisher,
                                                                 haConfig.isActiveCoordinatorGroup(),
                                                                 serverGarbageCollectorManager);
    // These three listeners are attached to the array-wide publisher: the caller's event listener,
    // the statistics agent and a logger honouring the verbose GC setting.
    aaGCPublisher.addListener(gcEventListener);
    aaGCPublisher.addListener(new GCStatisticsAgentSubSystemEventListener(statsAgentSubSystem));
    aaGCPublisher.addListener(new GCLoggerEventPublisher(
                                                         new AADGCLogger(
                                                                         TCLogging
                                                                             .getLogger(AAMarkAndSweepGarbageCollector.class),
                                                                         objectManagerConfig.verboseGC())));
    return this.aaGarbageCollector;
  }

  @Override
  public GCStatsEventPublisher getLocalDGCStatsEventPublisher() {
    return this.localDGCStatsEventPublisher;
  }

  @Override
  public ServerConfigurationContext createServerConfigurationContext(StageManager stageManager,
                                                                     ObjectManager objMgr,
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
                                                                     ConnectionIDFactory connectionIdFactory,
                                                                     int maxStageSize,
                                                                     ChannelManager genericChannelManager,
                                                                     DumpHandlerStore dumpHandlerStore,
                                                                     MetaDataManager metaDataManager,
                                                                     IndexManager indexManager,
                                                                     SearchRequestManager searchRequestManager,
                                                                     GarbageCollectionManager deleteObjectManager) {
    // Tracks active server IDs from the coordinator's state manager over the cluster group
    // manager, which is the stripe wrapper when networked HA is on. It is dump-registered so its
    // state shows in server dumps.
    ActiveServerIDManagerImpl activeServerIDManager = new ActiveServerIDManagerImpl(l2HACoordinator.getStateManager(),
                                                                                    this.clusterGroupManager,
                                                                                    thisGroupID);
    dumpHandlerStore.registerForDump(new CallbackDumpAdapter(activeServerIDManager));
    ActiveServerGroupManagerImpl activeServerGroupManager = new ActiveServerGroupManagerImpl(activeServerIDManager,
                                                                                             clusterGroupManager);
    // The close-channel stage's sink is given to the L1 removal notifier, so channel closes it
    // triggers run on that stage rather than on the caller's thread.
    Sink ccSink = stageManager.createStage("aa_close_channel_stage",
                                           new CloseChannelHandler(genericChannelManager), 1, maxStageSize)
        .getSink();
    L1RemovedNotifier l1RemovedNotifier = new L1RemovedNotifier(this.haConfig, activeServerGroupManager,
                                                                genericChannelManager, ccSink);
    // From here on the notifier hears connection ID events from the factory and can react to
    // clients that are removed.
    connectionIdFactory.registerForConnectionIDEvents(l1RemovedNotifier);
    // A new batch reader is built here over the server stats. The context carries both active
    // server managers created above.
    return new EnterpriseServerConfigurationContextImpl(stageManager, objMgr, objRequestMgr, serverTCMapRequestManager,
                                                        objStore, lockMgr, channelManager, clientStateMgr, txnMgr,
                                                        txnObjectMgr, clientHandshakeManager, channelStats,
                                                        l2HACoordinator,
                                                        new CommitTransactionMessageToTransactionBatchReader(
                                                                                                             serverStats),
                                                        gtxm, transactionBatchManager, activeServerIDManager,
                                                        activeServerGroupManager, clusterMetaDataManager,
                                                        metaDataManager, indexManager, searchRequestManager,
                                                        deleteObjectManager);
  }

  /**
   * Package-private access to the AA transaction manager. It returns null unless two-phase commit
   * is on and getTransactionFilter has run.
   */
  AATransactionManager getAATransactionManager() {
    return this.aaTransactionManager;
  }

  @Override
  public void initializeContext(ConfigurationContext context) {
    EnterpriseServerConfigurationContext escc = (EnterpriseServerConfigurationContext) context;
    GroupManager activeServerGroupManager = escc.getActiveServerGroupManager();
    activeServerGroupManager.registerForGroupEvents(this.aaGarbageCollector);
  }

  @Override
  public void dump() {
    CallbackDumpHandler dumpHandler = new CallbackDumpHandler();
    if (this.aaTransactionManager != null) {
      dumpHandler.registerForDump(new CallbackDumpAdapter(this.aaTransactionManager));
    }
    if (this.aaObjectRequestManager != null) {
      dumpHandler.registerForDump(new CallbackDumpAdapter(this.aaObjectRequestManager));
    }
    dumpHandler.dump();
    TCLogging.getDumpLogger().info(ThreadDumpUtil.getThreadDump());
  }

  @Override
  public L2Coordinator createL2HACoordinator(TCLogger consoleLogger, DistributedObjectServer server,
                                             StageManager stageManager, GroupManager groupCommsManager,
                                             PersistentMapStore persistentMapStore,
                                             L2PassiveSyncStateManager l2PassiveSyncStateManager,
                                             L2ObjectStateManager l2ObjectStateManager,
                                             L2IndexStateManager l2IndexStateManager, ObjectManager objectManager,
                                             IndexHACoordinator indexHACoordinator,
                                             ServerTransactionManager transactionManager,
                                             ServerGlobalTransactionManager gtxm,
                                             WeightGeneratorFactory weightGeneratorFactory,
                                             L2ConfigurationSetupManager configurationSetupManager,
                                             MessageRecycler recycler, StripeIDStateManager stripeIDStateManager,
                                             ServerTransactionFactory serverTransactionFactory,
                                             DGCSequenceProvider dgcSequenceProvider,
                                             SequenceGenerator indexSequenceGenerator) {
    AAL2HACoordinator coordinator = new AAL2HACoordinator(consoleLogger, server, stageManager, groupCommsManager,
                                                          persistentMapStore, objectManager, indexHACoordinator,
                                                          l2PassiveSyncStateManager, l2ObjectStateManager,
                                                          l2IndexStateManager, transactionManager, gtxm,
                                                          weightGeneratorFactory, configurationSetupManager, recycler,
                                                          thisGroupID, stripeIDStateManager,
                                                          this.haConfig.isActiveCoordinatorGroup(),
                                                          serverTransactionFactory, dgcSequenceProvider,
                                                          indexSequenceGenerator);
    // Only the active coordinator group listens for stripe ID events. The stripe manager, which
    // exists only with networked HA, is registered for state changes.
    if (this.haConfig.isActiveCoordinatorGroup()) {
      stripeIDStateManager.registerForStripeIDEvents(coordinator);
    }
    if (this.stripeTCGroupManagerImpl != null) {
      coordinator.registerForStateChangeEvents(this.stripeTCGroupManagerImpl);
    }
    return coordinator;
  }

  @Override
  public L2Management createL2Management(TCServerInfoMBean tcServerInfoMBean,
                                         LockStatisticsMonitor lockStatisticsMBean,
                                         StatisticsAgentSubSystemImpl statisticsAgentSubSystem,
                                         StatisticsGatewayMBeanImpl statisticsGateway,
                                         L2ConfigurationSetupManager configSetupManager,
                                         DistributedObjectServer distributedObjectServer, InetAddress bind,
                                         int jmxPort, Sink remoteEventsSink,
                                         ServerConnectionValidator serverConnectionValidator,
                                         ServerDBBackupMBean serverDBBackupMBean) throws Exception {
    return new EnterpriseL2Management(tcServerInfoMBean, lockStatisticsMBean, statisticsAgentSubSystem,
                                      statisticsGateway, configSetupManager, distributedObjectServer, bind, jmxPort,
                                      remoteEventsSink, new EnterpriseTCServerMbeanImpl(this.tcServer,
                                                                                        configSetupManager,
                                                                                        serverConnectionValidator),
                                      serverDBBackupMBean, this.securityManager);
  }

  @Override
  public void registerForOperatorEvents(L2Management l2Management,
                                        TerracottaOperatorEventHistoryProvider operatorEventHistoryProvider,
                                        MBeanServer l2MbeanServer) {
    final TerracottaOperatorEventsMBean mbean;
    try {
      mbean = (TerracottaOperatorEventsMBean) l2Management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC,
                                                                     TerracottaOperatorEventsMBean.class);
    } catch (IOException e) {
      // A lookup failure aborts the method before any callback is registered.
      throw new TCRuntimeException(e);
    }
    final TerracottaOperatorEventLogger tcEventLogger = TerracottaOperatorEventLogging.getEventLogger();
    tcEventLogger.registerEventCallback(mbean);
    tcEventLogger.registerEventCallback(new TerracottaOperatorEventCallbackLogger());
    tcEventLogger.registerForHistory(operatorEventHistoryProvider);
    try {
      // The name is the standard JMX name of the MBean server delegate, which emits notifications
      // when MBeans are registered or unregistered.
      l2MbeanServer.addNotificationListener(new ObjectName("JMImplementation:type=MBeanServerDelegate"),
                                            new OperatorEventsRegistrationListener(l2MbeanServer), null, null);
    } catch (Exception e) {
      // A failure here is only logged. The event logger registrations made above stay in place,
      // and only client operator events are lost.
      logger.error("Unable to register OPERATOR EVENTS listener for the DSO clients, Operator events for clients will not be shown");
    }
  }

  @Override
  public DBEnvironment createDBEnvironment(boolean persistent, File dbhome, L2DSOConfig l2DSOConfig,
                                           DumpHandlerStore dumpHandlerStore, StageManager stageManager,
                                           SampledCounter l2FaultFromDisk, SampledCounter l2FaultFromOffheap,
                                           SampledCounter l2FlushFromOffheap, DBFactory factory, boolean offheapEnabled)
      throws IOException {
    Offheap offHeap = l2DSOConfig.offHeapConfig();
    if (offHeap.getEnabled()) {
      // The flush stage is created with 4 as its count argument and a capacity taken from the
      // generic SEDA sink capacity property rather than a caller-supplied maximum.
      Sink offHeapNonPersistenceCommitSink = stageManager.createStage("offheap_non_persistence_flush_stage",
                                                                      new OffHeapNonPersistenceCommitHandler(), 4,
                                                                      TCPropertiesImpl.getProperties().getInt("l2.seda.stage.sink.capacity"))
          .getSink();
      return new CachedDBEnvironment(factory.createEnvironment(persistent, dbhome, l2FaultFromDisk, offheapEnabled),
                                     offHeap, dumpHandlerStore, this.offHeapStorageManager,
                                     offHeapNonPersistenceCommitSink, l2FaultFromOffheap, l2FlushFromOffheap);
    } else {
      return factory.createEnvironment(persistent, dbhome, l2FaultFromDisk, offheapEnabled);
    }
  }

  @Override
  public LongGCLogger createLongGCLogger(long gcTimeOut) {
    return new EnterpriseLongGCLogger(gcTimeOut);
  }

  @Override
  public StartupLock createStartupLock(TCFile location, boolean retries) {
    if (this.haConfig.isNetworkedActivePassive()) {
      return new NonBlockingStartupLock(location, retries);
    } else if (this.haConfig.isDiskedBasedActivePassive()) {
      return new BlockingStartupLock(location, retries);
    } else {
      throw new AssertionError("Invalid HA mode");
    }
  }

}
