/*
 * Builds the client-side managers for a client that is spread across several server groups rather
 * than one server. createCommunicationsManager must run first, because it stores the group
 * communications manager that createDSOClientMessageChannel uses to open one channel across every
 * group. Opening that channel also records the coordinator group, the ordered group IDs, a fresh
 * object lookup table and a lock distribution strategy. Most later factory methods read these
 * shared fields, so they are only meaningful after the channel exists. The transaction and object
 * managers built here share the same lookup table, and the lock manager and lock statistics share
 * the same distribution strategy.
 */
package com.tc.object;

import com.tc.async.api.Sink;
import com.tc.logging.ClientIDLogger;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.ClientLockStatManager;
import com.tc.management.EnterpriseL1Management;
import com.tc.management.L1Management;
import com.tc.management.TCClient;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.management.lock.stats.ClientLockStatisticsManagerImpl;
import com.tc.management.remote.protocol.terracotta.TunneledDomainManager;
import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.ConnectionInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.NetworkStackHarnessFactory;
import com.tc.net.protocol.clientgroup.ClientGroupCommunicationsManager;
import com.tc.net.protocol.clientgroup.ClientGroupCommunicationsManagerImpl;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.net.protocol.tcm.GeneratedMessageFactory;
import com.tc.net.protocol.tcm.MessageMonitor;
import com.tc.net.protocol.tcm.TCMessageRouter;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.net.protocol.transport.HealthCheckerConfig;
import com.tc.net.protocol.transport.ReconnectionRejectedHandler;
import com.tc.object.bytecode.Manager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.ConnectionInfoConfig;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.config.DSOMBeanConfig;
import com.tc.object.config.MBeanSpec;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.field.TCFieldFactory;
import com.tc.object.gtx.ClientGlobalTransactionManager;
import com.tc.object.gtx.ClientGlobalTransactionManagerGroupImpl;
import com.tc.object.gtx.PreTransactionFlushCallback;
import com.tc.object.handshakemanager.ClientGroupHandshakeManagerImpl;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.handshakemanager.ClientHandshakeManager;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.idprovider.impl.GroupObjectIDProviderImpl;
import com.tc.object.idprovider.impl.ObjectIDClientHandshakeRequester;
import com.tc.object.idprovider.impl.RemoteObjectIDBatchSequenceProvider;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.locks.ClientLockManager;
import com.tc.object.locks.ClientLockManagerConfig;
import com.tc.object.locks.ClientLockManagerGroupImpl;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;
import com.tc.object.logging.InstrumentationLogger;
import com.tc.object.logging.RuntimeLogger;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;
import com.tc.object.session.SessionManager;
import com.tc.object.session.SessionProvider;
import com.tc.object.tx.ClientTransactionBatchWriter;
import com.tc.object.tx.RemoteTransactionManager;
import com.tc.object.tx.RemoteTransactionManagerGroupImpl;
import com.tc.object.tx.RemoteTransactionManagerImpl;
import com.tc.object.tx.TransactionBatchFactory;
import com.tc.object.tx.TransactionBatchGroupWriterFactory;
import com.tc.object.tx.TransactionIDGenerator;
import com.tc.operatorevent.EnterpriseLongGCLogger;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogging;
import com.tc.properties.TCPropertiesImpl;
import com.tc.runtime.logging.LongGCLogger;
import com.tc.statistics.StatisticsAgentSubSystem;
import com.tc.stats.counter.Counter;
import com.tc.stats.counter.sampled.derived.SampledRateCounter;
import com.tc.util.Assert;
import com.tc.util.ToggleableReferenceManager;
import com.tc.util.runtime.ThreadIDManager;
import com.tc.util.sequence.BatchSequence;
import com.tc.util.sequence.BatchSequenceReceiver;
import com.tc.util.sequence.GroupBatchSequenceProvider;
import com.tcclient.cluster.DsoClusterInternalEventsGun;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EnterpriseAADSOClientBuilder implements DSOClientBuilder {

  /**
   * Prepared connection data supplied at construction; only createObjectIdProvider reads it, to
   * choose an object creation strategy.
   */
  private final PreparedComponentsFromL2Connection connectionComponents;
  /**
   * Created once in initialize and handed to both the remote transaction manager and the object
   * manager, so both work against one table.
   */
  private ObjectLookupTable                        objectLookupTable;
  /**
   * Stays null until createCommunicationsManager runs; createDSOClientMessageChannel dereferences
   * it, so calling that method first fails with a NullPointerException.
   */
  private ClientGroupCommunicationsManager         clientGroupCommunicationsManager = null;
  /**
   * Group IDs in the order reported by the group channel; the per-group sequences, object ID
   * provider and group-aware managers all rely on this one ordering.
   */
  private OrderedGroupIDs                          groupIDs;
  /**
   * The group the channel reports as coordinator; transactions, root and object requests, object
   * ID handshakes and client handshakes all receive it.
   */
  private GroupID                                  coordinatorGroupID;
  /**
   * Built from the ordered group IDs in initialize and shared by the lock manager, the transaction
   * manager and the lock statistics manager.
   */
  private EnterpriseLockDistributionStrategy       lockDistributionStrategy;
  /**
   * Kept after the channel is created so createClientHandshakeManager can add it to the handshake
   * callbacks.
   */
  private ClientGroupMessageChannel                clientGroupMessageChannel;

  public EnterpriseAADSOClientBuilder(final PreparedComponentsFromL2Connection connectionComponents) {
    this.connectionComponents = connectionComponents;
  }

  @Override
  public CommunicationsManager createCommunicationsManager(final MessageMonitor monitor,
                                                           final TCMessageRouter messageRouter,
                                                           final NetworkStackHarnessFactory stackHarnessFactory,
                                                           final ConnectionPolicy connectionPolicy,
                                                           final int commThreads,
                                                           final HealthCheckerConfig aConfig,
                                                           final Map<TCMessageType, Class> messageTypeClassMapping,
                                                           final Map<TCMessageType, GeneratedMessageFactory> messageTypeFactoryMapping,
                                                           final ReconnectionRejectedHandler reconnectionRejectedBehaviour,
                                                           final TCSecurityManager securityManager) {
    // The manager is stored as well as returned, because createDSOClientMessageChannel later needs
    // its group-specific createClientGroupChannel method, which the returned interface type does
    // not expose.
    clientGroupCommunicationsManager = new ClientGroupCommunicationsManagerImpl(monitor, messageRouter,
                                                                                stackHarnessFactory, connectionPolicy,
                                                                                commThreads, aConfig,
                                                                                messageTypeClassMapping,
                                                                                messageTypeFactoryMapping,
                                                                                reconnectionRejectedBehaviour,
                                                                                securityManager);
    return clientGroupCommunicationsManager;
  }

  @Override
  public DSOClientMessageChannel createDSOClientMessageChannel(final CommunicationsManager commMgr,
                                                               final PreparedComponentsFromL2Connection connComp,
                                                               final SessionProvider sessionProvider,
                                                               final int maxReconnectTries,
                                                               final int socketConnectTimeout, final TCClient client) {
    // Each entry holds the connection settings of one server group, so the loop below builds
    // exactly one address provider per group.
    final ConnectionInfoConfig[] connectionInfoItems = connComp.createConnectionInfoConfigItemByGroup();
    final ConnectionAddressProvider[] addrProviders = new ConnectionAddressProvider[connectionInfoItems.length];
    for (int i = 0; i < connectionInfoItems.length; i++) {
      final ConnectionInfo[] connectionInfo = connectionInfoItems[i].getConnectionInfos();
      addrProviders[i] = new ConnectionAddressProvider(connectionInfo);
      // Registering each provider as a listener on the client lets the provider receive server
      // configuration changes for its group.
      client.addServerConfigurationChangedListeners(addrProviders[i]);
    }
    // A single channel is opened over all groups at once; the reconnect limit and socket timeout
    // apply to it as a whole.
    clientGroupMessageChannel = clientGroupCommunicationsManager
        .createClientGroupChannel(sessionProvider, maxReconnectTries, socketConnectTimeout, addrProviders);
    // Records the coordinator and ordered group IDs right after the channel exists; a second call
    // to this method reaches initialize again and ends in an AssertionError.
    initialize(clientGroupMessageChannel.getCoordinatorGroupID(), clientGroupMessageChannel.getOrderedGroupIDs());
    // Wraps the group channel in the DSO channel interface, handing it the same group IDs just
    // used for initialization.
    return new DSOClientMessageChannelGroupImpl(clientGroupMessageChannel, clientGroupMessageChannel.getOrderedGroupIDs()
        .getGroupIDs());
  }

  /**
   * Sets the shared group state exactly once and builds the objects that depend on it, the lock
   * distribution strategy being derived from the ordered group IDs.
   */
  private void initialize(final GroupID coordinatorgid, final OrderedGroupIDs orderedGroupIDs) {
    // Any of these fields being non-null means initialization already happened, so a repeat call
    // throws instead of replacing the table and group IDs that existing managers already hold.
    if ((coordinatorGroupID != null) || (groupIDs != null) || (objectLookupTable != null)) {
      throw new AssertionError("Already initialized !");
    } else {
      coordinatorGroupID = coordinatorgid;
      groupIDs = orderedGroupIDs;
      objectLookupTable = new ObjectLookupTableImpl();
      lockDistributionStrategy = new EnterpriseLockDistributionStrategy(groupIDs);
    }
  }

  @Override
  public RemoteTransactionManager createRemoteTransactionManager(final ClientIDProvider cidProvider,
                                                                 final DNAEncodingInternal encoding,
                                                                 final ClientTransactionBatchWriter.FoldingConfig foldingConfig,
                                                                 final TransactionIDGenerator transactionIDGenerator,
                                                                 final SessionManager sessionManager,
                                                                 final DSOClientMessageChannel dsoChannel,
                                                                 final Counter outstandingBatchesCounter,
                                                                 final Counter pendingBatchesSize,
                                                                 final SampledRateCounter transactionSizeCounter,
                                                                 final SampledRateCounter transactionsPerBatchCounter) {
    // The batch factory writes batches through the channel's commit-transaction message factory,
    // using the given encoding and folding settings.
    final TransactionBatchFactory txBatchFactory = new TransactionBatchGroupWriterFactory(
                                                                                          dsoChannel
                                                                                              .getCommitTransactionMessageFactory(),
                                                                                          encoding, foldingConfig);
    // Receives the shared lookup table, group IDs, coordinator and lock distribution strategy, so
    // all of these must already be set by the channel creation step.
    return new RemoteTransactionManagerGroupImpl(
                                                 objectLookupTable,
                                                 groupIDs,
                                                 coordinatorGroupID,
                                                 new ClientIDLogger(
                                                                    cidProvider,
                                                                    TCLogging
                                                                        .getLogger(RemoteTransactionManagerImpl.class)),
                                                 txBatchFactory, transactionIDGenerator, sessionManager,
                                                 lockDistributionStrategy, dsoChannel, outstandingBatchesCounter,
                                                 pendingBatchesSize, transactionSizeCounter,
                                                 transactionsPerBatchCounter,
                                                 TCPropertiesImpl.getProperties()
                                                     .getLong("l1.transactionmanager.timeoutForAckOnExit") * 1000);

  }

  @Override
  public ClientLockManager createLockManager(final DSOClientMessageChannel dsoChannel,
                                             final ClientIDLogger clientIDLogger, final SessionManager sessionManager,
                                             final ClientLockStatManager lockStatManager,
                                             final LockRequestMessageFactory lockRequestMessageFactory,
                                             final ThreadIDManager threadManager,
                                             final ClientGlobalTransactionManager clientGlobalTransactionManager,
                                             final ClientLockManagerConfig config) {
    // The client ID provider comes from the channel, not from a separate argument, and the lock
    // manager shares this builder's group IDs and lock distribution strategy.
    return new ClientLockManagerGroupImpl(clientIDLogger, dsoChannel.getClientIDProvider(), groupIDs,
                                          lockDistributionStrategy, sessionManager, threadManager,
                                          lockRequestMessageFactory, clientGlobalTransactionManager, config,
                                          lockStatManager);
  }

  @Override
  @Deprecated
  public ClientLockStatManager createLockStatsManager() {
    // Uses the lock distribution strategy created in initialize; if the channel has not been
    // created yet, a null strategy is passed.
    return new ClientLockStatisticsManagerImpl(lockDistributionStrategy);
  }

  @Override
  public ClientObjectManagerImpl createObjectManager(final RemoteObjectManager remoteObjectManager,
                                                     final DSOClientConfigHelper dsoConfig,
                                                     final ObjectIDProvider idProvider, final RuntimeLogger rtLogger,
                                                     final ClientIDProvider clientIDProvider,
                                                     final ClassProvider classProviderLocal,
                                                     final TCClassFactory classFactory,
                                                     final TCObjectFactory objectFactory, final Portability portability,
                                                     final DSOClientMessageChannel dsoChannel,
                                                     final ToggleableReferenceManager toggleRefMgr,
                                                     final TCObjectSelfStore tcObjectSelfStore) {
    // Gets the same lookup table as the remote transaction manager, so objects registered by one
    // are visible to the other.
    return new ClientObjectManagerGroupImpl(objectLookupTable, remoteObjectManager, dsoConfig, idProvider, rtLogger,
                                            clientIDProvider, classProviderLocal, classFactory, objectFactory,
                                            portability, dsoChannel, toggleRefMgr, tcObjectSelfStore);
  }

  @Override
  public RemoteObjectManager createRemoteObjectManager(final TCLogger logger,
                                                       final DSOClientMessageChannel dsoChannel,
                                                       final int faultCount, final SessionManager sessionManager) {
    // Root and managed object requests are built from the channel's message factories, and the
    // coordinator group is passed alongside the full group list.
    return new RemoteObjectManagerGroupImpl(groupIDs, coordinatorGroupID, logger,
                                            dsoChannel.getRequestRootMessageFactory(),
                                            dsoChannel.getRequestManagedObjectMessageFactory(), faultCount,
                                            sessionManager);
  }

  @Override
  public ClusterMetaDataManager createClusterMetaDataManager(final DSOClientMessageChannel dsoChannel,
                                                             final DNAEncoding encoding,
                                                             final ThreadIDManager threadIDManager,
                                                             final NodesWithObjectsMessageFactory nwoFactory,
                                                             final KeysForOrphanedValuesMessageFactory kfovFactory,
                                                             final NodeMetaDataMessageFactory nmdmFactory,
                                                             final NodesWithKeysMessageFactory nwkmFactory) {
    // The DSO channel argument is not used here; only the group IDs and the given message
    // factories reach the manager.
    return new ClusterMetaDataManagerGroupImpl(groupIDs, encoding, threadIDManager, nwoFactory, kfovFactory,
                                               nmdmFactory, nwkmFactory);
  }

  @Override
  public ObjectIDClientHandshakeRequester getObjectIDClientHandshakeRequester(final BatchSequenceReceiver sequence) {
    // Object ID batches are requested during handshake through the coordinator group only.
    return new ObjectIDClientHandshakeRequester(sequence, coordinatorGroupID);
  }

  @Override
  public ClientGlobalTransactionManager createClientGlobalTransactionManager(final RemoteTransactionManager remoteTxnMgr,
                                                                             final PreTransactionFlushCallback preTransactionFlushCallback) {
    return new ClientGlobalTransactionManagerGroupImpl(groupIDs, remoteTxnMgr, preTransactionFlushCallback);
  }

  @Override
  public TunnelingEventHandler createTunnelingEventHandler(final ClientMessageChannel ch, final DSOMBeanConfig config) {
    // The channel must actually be a ClientGroupMessageChannel or the cast throws
    // ClassCastException; tunneling goes through its active coordinator channel.
    return new TunnelingEventHandler(((ClientGroupMessageChannel) ch).getActiveCoordinator(), config);
  }

  @Override
  public TunneledDomainManager createTunneledDomainManager(final ClientMessageChannel ch,
                                                           final DSOMBeanConfig config, final TunnelingEventHandler teh) {
    // Same cast and coordinator choice as createTunnelingEventHandler, so the domain manager and
    // event handler use the same underlying channel.
    return new TunneledDomainManager(((ClientGroupMessageChannel) ch).getActiveCoordinator(), config, teh);
  }

  @Override
  public BatchSequence[] createSequences(final RemoteObjectIDBatchSequenceProvider remoteIDProvider,
                                         final int requestSize) {
    // One group provider is shared by every sequence created below, which is what lets
    // getBatchReceiver recover it from the first sequence.
    final GroupBatchSequenceProvider provider = new GroupBatchSequenceProvider(remoteIDProvider, requestSize);
    final int noOfGrps = groupIDs.getGroupIDs().length;
    // Integer division splits the request evenly and drops the remainder: a request size of 1000
    // over 3 groups gives each sequence batches of 333, and a request size smaller than the group
    // count gives 0.
    final int batchSizeForEachGrp = requestSize / noOfGrps;
    // One sequence per group, in the same order as the ordered group IDs, so index i lines up with
    // the i-th group.
    final BatchSequence[] sequences = new BatchSequence[noOfGrps];
    for (int i = 0; i < noOfGrps; i++) {
      sequences[i] = new BatchSequence(provider, batchSizeForEachGrp);
    }
    return sequences;
  }

  @Override
  public ObjectIDProvider createObjectIdProvider(final BatchSequence[] sequences, final ClientIDProvider cidProvider) {
    // The creation strategy is chosen from the prepared connection components together with the
    // group IDs and client ID provider.
    final ObjectCreationStrategy strategy = ObjectCreationStrategyFactory
        .getObjectCreationStrategy(connectionComponents, groupIDs, cidProvider);
    // The sequences and group IDs are passed side by side, and the sequences from createSequences
    // have exactly one entry per group.
    return new GroupObjectIDProviderImpl(strategy, sequences, groupIDs.getGroupIDs());
  }

  @Override
  public BatchSequenceReceiver getBatchReceiver(final BatchSequence[] sequences) {
    // At least one sequence is required because the receiver is read from the first one.
    Assert.assertTrue(sequences.length >= 1);
    // The cast works for sequences built by createSequences, which all share one
    // GroupBatchSequenceProvider; a sequence backed by another provider type would throw
    // ClassCastException.
    return (GroupBatchSequenceProvider) sequences[0].getProvider();
  }

  @Override
  public ClientHandshakeManager createClientHandshakeManager(final TCLogger logger,
                                                             final DSOClientMessageChannel channel,
                                                             final ClientHandshakeMessageFactory chmf,
                                                             final Sink pauseSink,
                                                             final SessionManager sessionManager,
                                                             final DsoClusterInternalEventsGun dsoClusterEventsGun,
                                                             final String clientVersion,
                                                             final Collection<ClientHandshakeCallback> callbacks) {
    // The group channel is set in createDSOClientMessageChannel, so that method must run before
    // this one.
    Assert.assertNotNull(clientGroupMessageChannel);
    // The caller's callbacks are copied into a new list so the channel can be appended without
    // altering the collection that was passed in.
    final List<ClientHandshakeCallback> clientHandshakeCallbacks = new ArrayList<ClientHandshakeCallback>();
    for (final ClientHandshakeCallback c : callbacks) {
      clientHandshakeCallbacks.add(c);
    }
    // The group channel is added after all caller-supplied callbacks, so it comes last in the
    // collection the handshake manager receives.
    clientHandshakeCallbacks.add(clientGroupMessageChannel);
    // The manager gets a read-only view of the callback list together with the coordinator group
    // ID.
    return new ClientGroupHandshakeManagerImpl(logger, channel, chmf, pauseSink, sessionManager,
                                               dsoClusterEventsGun, clientVersion,
                                               Collections.unmodifiableCollection(clientHandshakeCallbacks),
                                               coordinatorGroupID);
  }

  @Override
  public L1Management createL1Management(final TunnelingEventHandler teh,
                                         final StatisticsAgentSubSystem statisticsAgentSubSystem,
                                         final RuntimeLogger runtimeLogger,
                                         final InstrumentationLogger instrumentationLogger,
                                         final String rawConfigText,
                                         final DistributedObjectClient distributedObjectClient,
                                         final MBeanSpec[] mBeanSpecs) {
    // All arguments pass straight through; this builder only chooses the enterprise management
    // implementation.
    return new EnterpriseL1Management(teh, statisticsAgentSubSystem, runtimeLogger, instrumentationLogger,
                                      rawConfigText, distributedObjectClient, mBeanSpecs);
  }

  @Override
  public void registerForOperatorEvents(final L1Management l1Management) {
    TerracottaOperatorEventsMBean mbean;
    try {
      // The public operator events MBean is looked up through the management layer, which can fail
      // with an IOException.
      mbean = (TerracottaOperatorEventsMBean) l1Management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC,
                                                                      TerracottaOperatorEventsMBean.class);
    } catch (final IOException e) {
      // The lookup failure is rethrown unchecked, so no event callbacks are registered when the
      // MBean cannot be found.
      throw new RuntimeException(e);
    }
    final TerracottaOperatorEventLogger tcEventLogger = TerracottaOperatorEventLogging.getEventLogger();
    // The MBean is registered first, then a logging callback, so operator events reach both the
    // MBean and the log.
    tcEventLogger.registerEventCallback(mbean);
    tcEventLogger.registerEventCallback(new TerracottaOperatorEventCallbackLogger());

  }

  @Override
  public TCClassFactory createTCClassFactory(final DSOClientConfigHelper config,
                                             final ClassProvider classProvider, final DNAEncoding dnaEncoding,
                                             final Manager manager,
                                             final L1ServerMapLocalCacheManager globalLocalCacheManager,
                                             final RemoteServerMapManager remoteServerMapManager) {
    // A new field factory is built from the same config that is passed separately to the class
    // factory.
    return new EnterpriseTCClassFactoryImpl(new TCFieldFactory(config), config, classProvider, dnaEncoding, manager,
                                            globalLocalCacheManager, remoteServerMapManager);
  }

  @Override
  public RemoteServerMapManager createRemoteServerMapManager(final TCLogger logger,
                                                             final DSOClientMessageChannel dsoChannel,
                                                             final SessionManager sessionManager,
                                                             final L1ServerMapLocalCacheManager globalLocalCacheManager) {
    // The channel's group IDs are fetched only to assert they are present; the manager itself is
    // built with this builder's ordered group IDs.
    final GroupID[] defaultGroups = dsoChannel.getGroupIDs();
    Assert.assertNotNull(defaultGroups);
    return new RemoteServerMapManagerGroupImpl(groupIDs, logger, dsoChannel.getServerMapMessageFactory(),
                                               sessionManager, globalLocalCacheManager);
  }

  @Override
  public RemoteSearchRequestManager createRemoteSearchRequestManager(final TCLogger logger,
                                                                     final DSOClientMessageChannel dsoChannel,
                                                                     final SessionManager sessionManager) {
    // Search requests are built with the channel's search request message factory and sent across
    // all known groups.
    return new RemoteSearchRequestManagerGroupImpl(groupIDs, logger, dsoChannel.getSearchRequestMessageFactory(),
                                                   sessionManager);
  }

  @Override
  public LongGCLogger createLongGCLogger(final long gcTimeOut) {
    // The timeout is passed through unchanged to the enterprise long-GC logger.
    return new EnterpriseLongGCLogger(gcTimeOut);
  }

}
