/*
 * Runs active-active distributed garbage collection across two in-process stripes and checks what
 * each stripe deletes. Each Stripe wires a full set of DGC managers, handlers and stages over a
 * shared NodesStore. The cluster membership comes from that store, and G0's collector is the
 * coordinator that doGC is called on. populate builds object graphs with references that cross
 * between the stripes, so survival depends on marks passed from one stripe to the other. The
 * second test makes a stripe leave during a cycle and checks that nothing is deleted until a later
 * cycle with a replacement stripe.
 */
package com.tc.objectserver.dgc.aa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tc.async.api.PostInit;
import com.tc.async.impl.StageManagerImpl;
import com.tc.l2.state.StateChangeListener;
import com.tc.l2.state.StateManager;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.ServerID;
import com.tc.net.groups.ActiveServerGroupManagerImpl;
import com.tc.net.groups.ActiveServerIDManagerImpl;
import com.tc.net.groups.GroupManager;
import com.tc.net.groups.NodesStore;
import com.tc.net.groups.TCGroupManagerImpl;
import com.tc.object.ObjectID;
import com.tc.objectserver.api.GarbageCollectionManager;
import com.tc.objectserver.core.impl.EnterpriseServerConfigurationContextImpl;
import com.tc.objectserver.dgc.aa.handler.AADGCMessageEventHandler;
import com.tc.objectserver.dgc.aa.handler.AADGCTraverseHandler;
import com.tc.objectserver.dgc.aa.handler.DeleteCompleteMessageEventHandler;
import com.tc.objectserver.dgc.aa.handler.RemoteObjectCollectHandler;
import com.tc.objectserver.dgc.aa.msg.GarbageCollectionMessageFactoryImpl;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollector.GCType;
import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;
import com.tc.objectserver.dgc.impl.GarbageCollectionInfoPublisherImpl;
import com.tc.objectserver.impl.ObjectManagerImpl;
import com.tc.objectserver.l1.api.ClientStateManager;
import com.tc.util.ObjectIDSet;
import com.tc.util.sequence.DGCSequenceProvider;
import com.tc.util.tickertoken.EnterpriseTickerToken;
import com.tc.util.tickertoken.EnterpriseTickerTokenFactory;
import com.tc.util.tickertoken.GroupTickerTokenManager;
import com.tc.util.tickertoken.handler.TickerTokenMessageHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AADGCTwoStripeTest {

  private static final GroupID         G0     = new GroupID(0);
  private static final GroupID         G1     = new GroupID(1);
  private static final OrderedGroupIDs GROUPS = new OrderedGroupIDs(new GroupID[] { G0, G1 });

  /**
   * a(n) names an object of group 0 and b(n) an object of group 1, matching G0 and G1.
   */
  private static ObjectID a(int n) {
    return new ObjectID(n, 0);
  }

  private static ObjectID b(int n) {
    return new ObjectID(n, 1);
  }

  /**
   * Stripe 0: root a0 -> a1 -> b1; a2 -> a3 is garbage; a4 is reached only from b2. Stripe 1: root
   * b0 -> b2 -> a4; b1 -> b3 is reached only from a1; b4 is garbage.
   */
  private static void populate(ObjectManagerImpl om, int group) {
    // createRoot and createObject take the new id followed by the ids it references. a(1) also
    // holds ObjectID.NULL_ID, an id that neither stripe creates.
    if (group == 0) {
      om.createRoot(a(0), a(1));
      om.createObject(a(1), b(1), ObjectID.NULL_ID);
      om.createObject(a(2), a(3));
      om.createObject(a(3));
      om.createObject(a(4));
    } else {
      om.createRoot(b(0), b(2));
      om.createObject(b(1), b(3));
      om.createObject(b(2), a(4));
      om.createObject(b(3));
      om.createObject(b(4));
    }
  }

  @Test
  public void oneCycleDeletesWhatNoRootReachesAcrossBothStripes() throws Exception {
    // Both stripes' group managers join this one store, which is how they see each other as
    // members.
    NodesStore cluster = new NodesStore();
    Stripe s0 = new Stripe(cluster, G0, "s0", NO_CLIENT_REFS);
    Stripe s1 = new Stripe(cluster, G1, "s1", NO_CLIENT_REFS);
    // poll below waits at most five seconds and returns null on timeout, which then fails the test
    // with a NullPointerException.
    final BlockingQueue<GarbageCollectionInfo> completed = new LinkedBlockingQueue<GarbageCollectionInfo>();
    s0.aaGCPublisher.addListener(new GarbageCollectorEventListener() {
      public void garbageCollectorCompleted(GarbageCollectionInfo info) {
        completed.add(info);
      }
    });

    // Only s0's collector was built with the coordinator flag, because its group is G0, so the
    // cycle is started there.
    s0.collector.doGC(GCType.FULL_GC);

    // Survivors follow the Javadoc graph: a0 is a root and reaches a1, while a4 is reached from
    // b2. a2 and a3 are garbage. The contents are asserted as soon as doGC returns, with no
    // waiting.
    assertEquals(new ObjectIDSet(Arrays.asList(a(0), a(1), a(4))), s0.objectManager.getAllObjectIDs());
    // On stripe 1, b0 and b2 are reached from the root, b1 and b3 from a1, and b4 is deleted. That
    // makes 3 objects deleted in all with a2 and a3, matching the garbage count below.
    assertEquals(new ObjectIDSet(Arrays.asList(b(0), b(1), b(2), b(3))), s1.objectManager.getAllObjectIDs());
    // Both stripes report their deletes to the coordinator, which completes the cycle once.
    assertEquals(3, completed.poll(5, TimeUnit.SECONDS).getActualGarbageCount());
  }

  @Test
  public void aStripeLeavingMidCycleCancelsItAndTheNextCycleRuns() throws Exception {
    NodesStore cluster = new NodesStore();
    // left makes the stripe leave only once, on the first rescue call. everyoneTold lets the test
    // wait until that has happened.
    final AtomicBoolean left = new AtomicBoolean();
    final CountDownLatch everyoneTold = new CountDownLatch(1);
    // An array is used because the ClientStateManager is built before the stripe it belongs to
    // exists. The slot is filled when the constructor returns, well before the callback runs
    // during doGC.
    final Stripe[] leaving = new Stripe[1];
    Stripe s0 = new Stripe(cluster, G0, "s0", NO_CLIENT_REFS);
    // Stripe 1 leaves the cluster while it runs the first rescue of the first cycle.
    leaving[0] = new Stripe(cluster, G1, "s1", new ClientStateManager() {
      public void addAllReferencedIdsTo(java.util.Set ids) {
        // compareAndSet ensures a second rescue call in the same cycle does not zap the node
        // again.
        if (left.compareAndSet(false, true)) {
          // zapNode removes the stripe 1 server from the shared cluster while the cycle is still
          // running.
          leaving[0].groupManager.zapNode(leaving[0].serverID, 0, "leaving in mid-cycle");
          everyoneTold.countDown();
        }
      }
    });

    s0.collector.doGC(GCType.FULL_GC);
    assertTrue(everyoneTold.await(5, TimeUnit.SECONDS));
    // All five stripe 0 objects, a0 to a4, are still live, so the cancelled cycle deleted nothing,
    // not even the garbage a2 and a3.
    assertEquals(5, s0.objectManager.getLiveObjectCount());

    // A new server for G1 with a different name joins the same cluster, freshly populated, so the
    // next cycle has two members again.
    Stripe back = new Stripe(cluster, G1, "s1-again", NO_CLIENT_REFS);
    s0.collector.doGC(GCType.FULL_GC);

    // The second cycle then gives the same result as the uncancelled cycle in the first test.
    assertEquals(new ObjectIDSet(Arrays.asList(a(0), a(1), a(4))), s0.objectManager.getAllObjectIDs());
    assertEquals(new ObjectIDSet(Arrays.asList(b(0), b(1), b(2), b(3))), back.objectManager.getAllObjectIDs());
  }

  /**
   * Adds no ids, so only roots and cross-stripe references keep objects alive.
   */
  private static final ClientStateManager NO_CLIENT_REFS = new ClientStateManager() {
    public void addAllReferencedIdsTo(java.util.Set ids) {
      //
    }
  };

  /**
   * One active server of one stripe, its DGC wired as EnterpriseAADSOServerBuilder.createGarbageCollector
   * wires it.
   */
  private static final class Stripe {
    /**
     * A fresh ServerID per stripe; the mid-cycle test zaps the node by this id.
     */
    final ServerID                       serverID;
    final TCGroupManagerImpl             groupManager;
    final ObjectManagerImpl              objectManager = new ObjectManagerImpl();
    final AAMarkAndSweepGarbageCollector collector;
    final AAGarbageCollectionInfoPublisherImpl aaGCPublisher;

    /**
     * The graph is populated before any GC component exists, so the first cycle sees every object.
     */
    Stripe(NodesStore cluster, GroupID thisGroupID, String name, ClientStateManager clientStateManager) {
      populate(objectManager, thisGroupID.toInt());
      serverID = new ServerID(name);
      // Joining the shared NodesStore is what makes this server a member of the two-stripe
      // cluster.
      groupManager = new TCGroupManagerImpl(null, null, serverID, null, cluster, null);
      ActiveServerIDManagerImpl activeServerIDManager = new ActiveServerIDManagerImpl(ACTIVE, groupManager,
                                                                                      thisGroupID);
      GroupManager activeServerGroupManager = new ActiveServerGroupManagerImpl(activeServerIDManager, groupManager);
      StageManagerImpl stageManager = new StageManagerImpl();
      GarbageCollectionInfoPublisherImpl gcPublisher = new GarbageCollectionInfoPublisherImpl();
      // Everything added here is initialized by stageManager.startAll below, so each PostInit must
      // be added before that call.
      List<PostInit> toInit = new ArrayList<PostInit>();

      GroupTickerTokenManager tickerManager = new GroupTickerTokenManager(thisGroupID, 5, GROUPS);
      toInit.add(tickerManager);
      GarbageCollectionMessageFactoryImpl factory = new GarbageCollectionMessageFactoryImpl();
      aaGCPublisher = new AAGarbageCollectionInfoPublisherImpl(GROUPS);
      AADGCMessageBroadcasterImpl aaBroadcaster = new AADGCMessageBroadcasterImpl(thisGroupID);
      toInit.add(aaBroadcaster);
      ServerGarbageCollectorManagerImpl sgcm = new ServerGarbageCollectorManagerImpl(thisGroupID, objectManager,
                                                                                     clientStateManager, factory,
                                                                                     gcPublisher, aaBroadcaster,
                                                                                     false);
      toInit.add(sgcm);
      stageManager.createStage("aa_ticker_token_message_stage", new TickerTokenMessageHandler(tickerManager), 1, 0);
      stageManager.createStage("aa_delete_complete_message_stage",
                               new DeleteCompleteMessageEventHandler(aaGCPublisher), 1, 0);
      stageManager.createStage("aa_dgc_message_batch_stage", new RemoteObjectCollectHandler(factory), 1, 0);
      stageManager.createStage("aa_dgc_traverser_stage", new AADGCTraverseHandler(sgcm), 1, 0);
      stageManager.createStage("aa_dgc__message_stage", new AADGCMessageEventHandler(sgcm), 1, 0);
      // sgcm handles EnterpriseTickerToken tokens; the factory registered next creates them.
      tickerManager.registerTickerTokenProcessor(EnterpriseTickerToken.class, sgcm);
      tickerManager.registerTickerTokenFactory(EnterpriseTickerToken.class, new EnterpriseTickerTokenFactory());
      // G0 is passed as the coordinator group for every stripe, matching the coordinator flag
      // given to the collector below.
      RemoteGarbageCollectorManagerImpl rgcm = new RemoteGarbageCollectorManagerImpl(thisGroupID, G0, GROUPS,
                                                                                     aaBroadcaster, factory,
                                                                                     tickerManager);
      toInit.add(rgcm);
      AAMarkAndSweepAlgorithm algorithm = new AAMarkAndSweepAlgorithm(rgcm, aaGCPublisher, new DGCSequenceProvider());
      // The fourth argument is true only for the G0 stripe, which makes its collector the one that
      // runs cycles.
      collector = new AAMarkAndSweepGarbageCollector(objectManager, algorithm, gcPublisher, G0.equals(thisGroupID),
                                                     sgcm);
      // The object manager is told about its collector before the stages start.
      objectManager.setGarbageCollector(collector);

      GarbageCollectionManager gcManager = new GarbageCollectionManager() {
        public void scheduleInlineCleanupIfNecessary() {
          //
        }
      };
      // Most context arguments are null; the ones given are the stage manager, object manager,
      // client state manager, the active server managers and the GC manager.
      stageManager.startAll(new EnterpriseServerConfigurationContextImpl(stageManager, objectManager, null, null, null,
                                                                         null, null, clientStateManager, null, null,
                                                                         null, null, null, null, null, null,
                                                                         activeServerIDManager,
                                                                         activeServerGroupManager, null, null, null,
                                                                         null, gcManager), toInit);
      // Registered for group events so that the collector hears of a stripe leaving, which the
      // mid-cycle test relies on.
      activeServerGroupManager.registerForGroupEvents(collector);
      // onCompletion is delivered before collector.start, in the same order the builder test fires
      // its resent-transaction listeners before gc.start.
      sgcm.onCompletion();
      collector.start();
    }
  }

  /**
   * Reports every stripe as the active coordinator and ignores state-change registration.
   */
  private static final StateManager ACTIVE = new StateManager() {
    public boolean isActiveCoordinator() {
      return true;
    }

    public void registerForStateChangeEvents(StateChangeListener listener) {
      //
    }
  };
}
