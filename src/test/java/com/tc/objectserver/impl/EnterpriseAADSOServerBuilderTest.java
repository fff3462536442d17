/*
 * Exercises EnterpriseAADSOServerBuilder against configurations written to temporary property
 * files and checks which components it picks. Covered are the transaction filter and object
 * request manager under the two-phase-commit switch, the database environment with off-heap on or
 * off, and the group managers and startup lock per HA mode. It also checks the coordinator's
 * startup gating, passive index sync, and a real DGC cycle across two builder-made servers. A
 * proxied ServerTransactionManager returns null for every call and only collects
 * resent-transaction listeners. startServer fires those listeners before starting the collector
 * and coordinator.
 */
package com.tc.objectserver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tc.async.api.PostInit;
import com.tc.async.impl.StageManagerImpl;
import com.tc.config.HaConfigImpl;
import com.tc.config.schema.setup.L2ConfigurationSetupManagerImpl;
import com.tc.handler.CallbackDumpHandler;
import com.tc.l2.api.L2Coordinator;
import com.tc.l2.objectserver.L2PassiveSyncStateManager;
import com.tc.l2.state.EnterpriseStateSyncManagerImpl;
import com.tc.l2.state.StateSyncManager;
import com.tc.logging.TCLogging;
import com.tc.management.beans.L2State;
import com.tc.net.ServerID;
import com.tc.net.groups.GroupManager;
import com.tc.net.groups.NodesStore;
import com.tc.net.groups.SingleNodeGroupManager;
import com.tc.net.groups.StripeIDEventListener;
import com.tc.net.groups.StripeTCGroupManagerImpl;
import com.tc.net.groups.TCGroupManagerImpl;
import com.tc.net.groups.VirtualTCGroupManagerImpl;
import com.tc.object.ObjectID;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.dgc.api.GarbageCollector;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.dgc.impl.GarbageCollectionInfoPublisherImpl;
import com.tc.objectserver.l1.api.ClientStateManager;
import com.tc.objectserver.search.IndexHACoordinator;
import com.tc.objectserver.storage.cache.CachedDBEnvironment;
import com.tc.objectserver.storage.memory.MemoryDBEnvironment;
import com.tc.objectserver.tx.AATransactionManagerImpl;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.objectserver.tx.TxnsInSystemCompletionListener;
import com.tc.util.BlockingStartupLock;
import com.tc.util.NonBlockingStartupLock;
import com.tc.util.ObjectIDSet;
import com.tc.util.sequence.DGCSequenceProvider;
import com.tc.util.sequence.SequenceGenerator;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class EnterpriseAADSOServerBuilderTest {

  /**
   * Gives every configuration a new name prefix, so servers from different tests never share group
   * names.
   */
  private static final AtomicInteger      CLUSTERS = new AtomicInteger();
  private static final ClientStateManager NO_REFS  = ids -> { /* no client references */ };

  /**
   * Filled by the txns proxy; startServer fires and then clears it, so each server only triggers
   * its own listeners.
   */
  private final List<TxnsInSystemCompletionListener> resentTxnsListeners = new ArrayList<TxnsInSystemCompletionListener>();
  private final ServerTransactionManager            txns                = txns(resentTxnsListeners);
  private final List<GCStatsEventPublisher>          localDGCStats       = new ArrayList<GCStatsEventPublisher>();

  private static ServerTransactionManager txns(List<TxnsInSystemCompletionListener> resentTxnsListeners) {
    return (ServerTransactionManager) Proxy.newProxyInstance(ServerTransactionManager.class.getClassLoader(),
        new Class[] { ServerTransactionManager.class }, (p, m, a) -> {
      // Every other call, including those that return values, gives null.
      if (m.getName().equals("callBackOnResentTxnsInSystemCompletion")) resentTxnsListeners.add((TxnsInSystemCompletionListener) a[0]);
      return null;
    });
  }

  private static DistributedObjectServer server(L2ConfigurationSetupManagerImpl config, L2State state) {
    return new DistributedObjectServer(config, null, null, null, null, null, state, null, null, null);
  }

  private static L2ConfigurationSetupManagerImpl config(String name, String groups, String more) throws Exception {
    File file = File.createTempFile("server", ".properties");
    file.deleteOnExit();
    // The file holds the server name, the semicolon-separated group list and any extra lines. The
    // groups key lists one server name per group.
    Files.write(file.toPath(), ("l2.name=" + name + "\ngroups=" + groups + "\n" + more).getBytes(StandardCharsets.UTF_8));
    return new L2ConfigurationSetupManagerImpl(file);
  }

  private static EnterpriseAADSOServerBuilder builder(L2ConfigurationSetupManagerImpl config) {
    return new EnterpriseAADSOServerBuilder(new HaConfigImpl(config), TCLogging.getLogger("test"), null, null,
                                            config.dsoL2Config());
  }

  private static L2ConfigurationSetupManagerImpl config(String more) throws Exception {
    String c = "c" + CLUSTERS.incrementAndGet();
    // The server is always the first of two groups; for example, a counter value of 3 gives server
    // c3a in groups c3a;c3b.
    return config(c + "a", c + "a;" + c + "b", more);
  }

  private static EnterpriseAADSOServerBuilder builder(String more) throws Exception {
    return builder(config(more));
  }

  @Test
  public void twoPhaseCommitOnBuildsTheActiveActiveFilterAndObjectRequests() throws Exception {
    // The default switch gives the active-active transaction filter and restart-aware request
    // manager, and creates the watermark receive stage.
    assertEquals("[AATransactionManagerImpl, AAObjectRequestManagerRestartImpl, true]", parts().toString());
  }

  @Test
  public void twoPhaseCommitOffTakesBothFromTheStandardBuilder() throws Exception {
    // The switch is read once when the builder class loads, so it is tried in a fresh class loader.
    List<URL> urls = new ArrayList<URL>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      urls.add(new File(entry).toURI().toURL());
    }
    System.setProperty("com.tc.l2.serverarray.2pc.enabled", "false");
    try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader()
        .getParent())) {
      // parts is called reflectively on the new loader's copy of this class, and its result is
      // compared as a string because the classes differ between loaders.
      assertEquals("[PassThruTransactionFilter, ObjectRequestManagerImpl, false]",
                   loader.loadClass(getClass().getName()).getMethod("parts").invoke(null).toString());
    } finally {
      // Cleared in finally so later tests in this JVM load the builder under the default switch.
      System.clearProperty("com.tc.l2.serverarray.2pc.enabled");
    }
  }

  /**
   * Public and static so the separate class loader can call it by reflection. It returns the
   * filter class name, the request manager class name and whether the watermark stage exists.
   */
  public static List<Object> parts() throws Exception {
    EnterpriseAADSOServerBuilder b = builder("");
    StageManagerImpl stages = new StageManagerImpl();
    List<PostInit> toInit = new ArrayList<PostInit>();
    return Arrays.<Object> asList(b.getTransactionFilter(toInit, stages, 0).getClass().getSimpleName(),
        b.createObjectRequestManager(null, null, null, txns(new ArrayList<>()), null, null, null, toInit, stages, 0,
                                     new CallbackDumpHandler()).getClass().getSimpleName(),
        stages.getStage("aa_transaction_watermark_receive_stage") != null);
  }

  @Test
  public void offHeapWrapsTheFactoryEnvironment() throws Exception {
    // The factory lambda always makes a MemoryDBEnvironment; with off-heap enabled and an 8m data
    // size, the builder returns a CachedDBEnvironment instead.
    L2ConfigurationSetupManagerImpl config = config("l2.offheap.enabled=true\nl2.offheap.maxDataSize=8m\n");
    assertTrue(builder(config).createDBEnvironment(false, null, config.dsoL2Config(), new CallbackDumpHandler(),
        new StageManagerImpl(), null, null, null, (p, h, c, o) -> new MemoryDBEnvironment(p, h), true)
        instanceof CachedDBEnvironment);
    config = config("");
    // Without the off-heap lines, the factory's MemoryDBEnvironment comes back as the result.
    assertTrue(builder(config).createDBEnvironment(false, null, config.dsoL2Config(), null, null, null, null, null,
        (p, h, c, o) -> new MemoryDBEnvironment(p, h), false) instanceof MemoryDBEnvironment);
  }

  @Test
  public void groupManagersAndStartupLockFollowTheHaMode() throws Exception {
    EnterpriseAADSOServerBuilder b = builder("");
    // The default HA mode, with the networked flag true, gives virtual and stripe group managers
    // and a non-blocking startup lock.
    assertTrue(b.createGroupCommManager(true, null, null, new ServerID("n"), null, l -> {}, null) instanceof VirtualTCGroupManagerImpl);
    assertTrue(b.getClusterGroupCommManager() instanceof StripeTCGroupManagerImpl);
    assertTrue(b.createStartupLock(null, true) instanceof NonBlockingStartupLock);

    // Disk-based active-passive gives a single-node group manager, a plain TCGroupManagerImpl for
    // the cluster and a blocking startup lock.
    b = builder("ha.mode=disk-based-active-passive\n");
    assertTrue(b.createGroupCommManager(false, null, null, new ServerID("d"), null, l -> {}, null) instanceof SingleNodeGroupManager);
    assertTrue(b.getClusterGroupCommManager() instanceof TCGroupManagerImpl);
    assertTrue(b.createStartupLock(null, true) instanceof BlockingStartupLock);
  }

  @Test
  public void garbageCollectorBuiltInHostOrderRunsACycleAcrossTwoStripes() throws Exception {
    String c = "g" + CLUSTERS.incrementAndGet();
    String groups = c + "0;" + c + "1";
    // Object (0,0) is a root referencing (1,1) on the other stripe; (2,0) is unreferenced on
    // stripe 0 and (3,1) on stripe 1.
    ObjectManagerImpl om0 = new ObjectManagerImpl();
    om0.createRoot(new ObjectID(0, 0), new ObjectID(1, 1));
    om0.createObject(new ObjectID(2, 0));
    ObjectManagerImpl om1 = new ObjectManagerImpl();
    om1.createObject(new ObjectID(1, 1));
    om1.createObject(new ObjectID(3, 1));
    // The first-listed group's server is started first, and its collector runs the cycle.
    GarbageCollector gc0 = startServer(config(c + "0", groups, ""), om0);
    startServer(config(c + "1", groups, ""), om1);

    gc0.doGC(GarbageCollector.GCType.FULL_GC);

    // Only the root and the cross-stripe object it references survive; (2,0) and (3,1) are
    // deleted.
    assertEquals(new ObjectIDSet(Arrays.asList(new ObjectID(0, 0))), om0.getAllObjectIDs());
    assertEquals(new ObjectIDSet(Arrays.asList(new ObjectID(1, 1))), om1.getAllObjectIDs());
    // Each server's local DGC stats, gathered by startServer, show exactly one completed cycle.
    for (GCStatsEventPublisher stats : localDGCStats) assertEquals(1, stats.getCompletedCycles());
  }

  @Test
  public void coordinatorGroupStartsTheClientListenerOnceTheStripeMapIsReady() throws Exception {
    String c = "h" + CLUSTERS.incrementAndGet();
    List<StripeIDEventListener> stripeListeners = new ArrayList<StripeIDEventListener>();
    // The first-listed group's server stays STARTING until the stripe ID map is reported ready
    // through the listener the builder registered.
    L2State coordinatorState = startCoordinator(config(c + "0", c + "0;" + c + "1", ""), stripeListeners);
    assertEquals(L2State.STARTING, coordinatorState.getState());
    stripeListeners.get(0).notifyStripeIDMapReady();
    assertEquals(L2State.ACTIVE, coordinatorState.getState());

    stripeListeners.clear();
    // The second group's server goes ACTIVE at once and registers no stripe listener.
    assertEquals(L2State.ACTIVE, startCoordinator(config(c + "1", c + "0;" + c + "1", ""), stripeListeners).getState());
    assertTrue(stripeListeners.isEmpty());
  }

  @Test
  public void aPassiveJoiningAnActiveWithoutASearchIndexIsSyncedOnceItsObjectsAre() throws Exception {
    // The temporary index directory goes into the configuration as l2.index.
    File index = Files.createTempDirectory("index").toFile();
    L2ConfigurationSetupManagerImpl config = config("l2.index=" + index + "\n");
    EnterpriseAADSOServerBuilder b = builder(config);
    IndexHACoordinator indexCoordinator = b.createIndexHACoordinator(config, null);
    // Calls onCompletion on the first argument of every call straight away, so any wait for
    // transactions ends immediately.
    ServerTransactionManager now = (ServerTransactionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { ServerTransactionManager.class }, (p, m, a) -> {
      ((TxnsInSystemCompletionListener) a[0]).onCompletion();
      return null;
    });
    NodesStore cluster = new NodesStore();
    GroupManager group = new TCGroupManagerImpl(null, null, new ServerID("active"), null, cluster, null);
    StateSyncManager stateSync = new EnterpriseStateSyncManagerImpl(indexCoordinator);
    L2PassiveSyncStateManager passiveSync = b.createL2PassiveSyncStateManager(
        b.createL2IndexStateManager(indexCoordinator, now, new SequenceGenerator(), group),
        b.createL2ObjectStateManager(null, now), stateSync);
    L2Coordinator coordinator = b.createL2HACoordinator(TCLogging.getLogger("test"), server(config, new L2State()),
        null, group, null, passiveSync, null, null, null, indexCoordinator, now, null, null, config, null, l -> {},
        null, null, null);
    // The index coordinator is registered for state changes before the coordinator starts.
    coordinator.getStateManager().registerForStateChangeEvents(indexCoordinator);
    coordinator.start();

    ServerID passive = new ServerID("passive");
    // A second group manager joining the same store is the passive server arriving at the active.
    new TCGroupManagerImpl(null, null, passive, null, cluster, null);
    // Sync of the passive is expected to be complete once it has joined.
    assertTrue(stateSync.isSyncComplete(passive));
    indexCoordinator.shutdown();
  }

  // Without networked HA there is no stripe group manager to tell of state changes.
  private L2State startCoordinator(L2ConfigurationSetupManagerImpl config, List<StripeIDEventListener> stripeListeners) {
    // stripeListeners::add collects each StripeIDEventListener the builder registers, so the
    // caller can fire or count them.
    L2State state = new L2State();
    builder(config).createL2HACoordinator(TCLogging.getLogger("test"), server(config, state), null,
        new SingleNodeGroupManager(new ServerID(config.getL2Identifier())), null, null, null, null, null, null, txns,
        null, null, config, null, stripeListeners::add, null, null, null).start();
    return state;
  }

  private GarbageCollector startServer(L2ConfigurationSetupManagerImpl config, ObjectManagerImpl om) throws Exception {
    // Builds one server, in order: group manager, collector, local stats, coordinator and context.
    // It then starts the stages, initializes the context, and fires the resent-transaction
    // listeners. The collector and the coordinator start last.
    EnterpriseAADSOServerBuilder b = builder(config);
    StageManagerImpl stages = new StageManagerImpl();
    List<PostInit> toInit = new ArrayList<PostInit>();
    GroupManager stripe = b.createGroupCommManager(true, config, stages, new ServerID(config.getL2Identifier()),
        null, l -> {}, null);
    GarbageCollector gc = b.createGarbageCollector(toInit, new ObjectManagerConfig(false, false, 5), om, NO_REFS,
        stages, 0, new GarbageCollectionInfoPublisherImpl(), om, NO_REFS, new GCStatsEventPublisher(), null,
        new DGCSequenceProvider(), txns, null);
    // Kept so the cross-stripe test can check each server's completed cycle count.
    localDGCStats.add(b.getLocalDGCStatsEventPublisher());
    // The object manager is given its collector before the stages start.
    om.setGarbageCollector(gc);
    L2Coordinator coordinator = b.createL2HACoordinator(TCLogging.getLogger("test"), server(config, new L2State()),
        stages, stripe, null, null, null, null, om, null, txns, null, null, config, null, l -> {}, null, null, null);
    ServerConfigurationContext context = b.createServerConfigurationContext(stages, om, null, null, null, null,
        null, NO_REFS, txns, null, null, coordinator, null, null, null, null, null, l -> {}, 0, null,
        new CallbackDumpHandler(), null, null, null, () -> {});
    // startAll initializes every PostInit the builder added to toInit.
    stages.startAll(context, toInit);
    b.initializeContext(context);
    // Fires the listeners the builder registered through txns, then clears them. Clearing keeps
    // the second server from firing the first server's listeners again.
    resentTxnsListeners.forEach(TxnsInSystemCompletionListener::onCompletion);
    resentTxnsListeners.clear();
    // The collector starts before the coordinator, in the order this helper relies on.
    gc.start();
    coordinator.start();
    return gc;
  }
}
