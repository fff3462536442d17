/*
 * Runs the active-active transaction managers of up to three groups in one JVM and checks that a
 * group holds incoming transaction batches until it has seen the other groups' high watermarks.
 * Each Server wires its own AATransactionManagerImpl to two watermark stages and to a proxy
 * context, and records every batch the manager passes on. Txn carries one watermark per group and
 * batch wraps transactions for one client. The tests add batches, make servers active, and then
 * check the recorded lists directly or poll them.
 */
package com.tc.objectserver.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tc.async.impl.StageManagerImpl;
import com.tc.l2.context.StateChangedEvent;
import com.tc.l2.state.StateChangeListener;
import com.tc.l2.state.StateManager;
import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.ServerID;
import com.tc.net.groups.ActiveServerGroupManagerImpl;
import com.tc.net.groups.ActiveServerIDManagerImpl;
import com.tc.net.groups.NodesStore;
import com.tc.net.groups.TCGroupManagerImpl;
import com.tc.object.ObjectID;
import com.tc.object.tx.ServerTransactionID;
import com.tc.object.tx.TransactionID;
import com.tc.object.tx.TxnBatchID;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.objectserver.handler.AATransactionWatermarkBroadcastHandler;
import com.tc.objectserver.handler.AATransactionWatermarkReceiveHandler;
import com.tc.objectserver.impl.AAObjectRequestManagerImpl;
import com.tc.statistics.retrieval.action.SRAL2AATransactionManager;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AATransactionManagerImplTest {

  /**
   * The tests write each Txn's marks in this group order, so marks (1, 2, 0) mean 1 for group 0, 2
   * for group 1 and 0 for group 2.
   */
  private static final OrderedGroupIDs GROUPS = new OrderedGroupIDs(new GroupID[] { new GroupID(0), new GroupID(1),
      new GroupID(2)                          });
  /**
   * Shared by every Txn, so each transaction gets a distinct TransactionID, starting at 1; the
   * count carries over between tests.
   */
  private static final AtomicLong      TXNS   = new AtomicLong();

  /** One active server of a group, with its own stages, initialised as the server builder does. */
  static class Server implements StateManager {
    final StageManagerImpl              stages    = new StageManagerImpl();
    /**
     * Filled by the TransactionBatchManager lambda below. It is a copy-on-write list because
     * batches can be released on a stage thread while waitFor reads the size from the test thread.
     */
    final List<TransactionBatchContext> processed = new CopyOnWriteArrayList<TransactionBatchContext>();
    final AATransactionManagerImpl      txm;
    /**
     * Null until something registers through registerForStateChangeEvents; until then becomeActive
     * throws NullPointerException.
     */
    StateChangeListener                 stateListener;

    Server(NodesStore cluster, int group) {
      // Each server's ID is "s" plus its group number, e.g. "s1" for group 1, and all servers of
      // one test share cluster.
      TCGroupManagerImpl gm = new TCGroupManagerImpl(null, null, new ServerID("s" + group), null, cluster, null);
      final ActiveServerGroupManagerImpl asgm = new ActiveServerGroupManagerImpl(
          new ActiveServerIDManagerImpl(this, gm, new GroupID(group)), gm);
      txm = new AATransactionManagerImpl(new GroupID(group), GROUPS);
      stages.createStage("aa_transaction_watermark_broadcast_stage", new AATransactionWatermarkBroadcastHandler(txm),
                         1, 0);
      stages.createStage("aa_transaction_watermark_receive_stage", new AATransactionWatermarkReceiveHandler(txm), 1, 0);
      final TransactionBatchManager tbm = processed::add;
      final AAObjectRequestManagerImpl orm = new AAObjectRequestManagerImpl(new GroupID(group), null, null);
      // The proxy answers four getters of the context by method name, from this server's own
      // objects; every other context method returns null.
      txm.initializeContext((EnterpriseServerConfigurationContext) Proxy.newProxyInstance(
          getClass().getClassLoader(), new Class[] { EnterpriseServerConfigurationContext.class }, (p, m, a) -> {
            switch (m.getName()) {
              case "getStage":
                return stages.getStage((String) a[0]);
              case "getActiveServerGroupManager":
                return asgm;
              case "getTransactionBatchManager":
                return tbm;
              case "getObjectRequestManager":
                return orm;
              default:
                return null;
            }
          }));
    }

    /**
     * Fires the change from START_STATE to ACTIVE_COORDINATOR through the registered listener, on
     * the caller's thread.
     */
    void becomeActive() {
      stateListener.l2StateChanged(new StateChangedEvent(START_STATE, ACTIVE_COORDINATOR));
    }

    public boolean isActiveCoordinator() {
      return false;
    }

    public void registerForStateChangeEvents(StateChangeListener listener) {
      this.stateListener = listener;
    }
  }

  static class Txn implements ServerTransaction {
    final ServerTransactionID id;
    final long[]              marks;

    Txn(NodeID client, long... marks) {
      this.id = new ServerTransactionID(client, new TransactionID(TXNS.incrementAndGet()));
      this.marks = marks;
    }

    public ServerTransactionID getServerTransactionID() {
      return id;
    }

    public long[] getHighWaterMarks() {
      return marks;
    }
  }

  /**
   * Every batch gets batch ID 1, empty backing buffers and no object IDs, and its transaction
   * count is the number of Txn given.
   */
  static TransactionBatchContext batch(final NodeID client, Txn... txns) {
    Set<ServerTransactionID> ids = new HashSet<ServerTransactionID>();
    for (Txn t : txns) {
      ids.add(t.id);
    }
    final int count = txns.length;
    TransactionBatchReader reader = new TransactionBatchReader() {
      public NodeID getNodeID() {
        return client;
      }

      public TxnBatchID getBatchID() {
        return new TxnBatchID(1);
      }

      public int getNumberForTxns() {
        return count;
      }

      public ByteBuffer[] getBackingBuffers(ServerTransactionID from, ServerTransactionID to) {
        return new ByteBuffer[0];
      }
    };
    return new IncomingTransactionBatchContext(client, ids, reader, new ArrayList<ServerTransaction>(Arrays.asList(txns)),
                                               Collections.<ObjectID> emptySet());
  }

  /**
   * Polls every 10 ms for at most 500 rounds, about five seconds, then asserts the exact size, so
   * too many entries fail as well as too few.
   */
  static void waitFor(List<?> list, int size) throws InterruptedException {
    for (int i = 0; i < 500 && list.size() < size; i++) {
      Thread.sleep(10);
    }
    assertEquals(size, list.size());
  }

  static void activeGroups(Server... servers) {
    for (Server s : servers) {
      s.becomeActive();
    }
  }

  /** Job 1 and the held-batch statistic: batches wait, in order, for the other group's watermark. */
  @Test
  public void heldBatchesPassOnceTheOtherGroupsMarkArrives() throws Exception {
    NodesStore cluster = new NodesStore();
    Server g0 = new Server(cluster, 0);
    Server g1 = new Server(cluster, 1);
    activeGroups(g0, g1);
    ClientID client = new ClientID(1);

    // Both g1 batches carry mark 1 for group 0, which no group has reached yet, so the test
    // expects both to be held and the held-batch statistic to read 2.
    Txn first = new Txn(client, 1, 1, 0);
    Txn second = new Txn(client, 1, 2, 0);
    g1.txm.addTransactionBatch(batch(client, first));
    g1.txm.addTransactionBatch(batch(client, second));
    assertEquals(0, g1.processed.size());
    assertEquals(2L, new SRAL2AATransactionManager(g1.txm).retrieveStatisticData()[0].getData());

    // g0's batch needs only its own mark, so it is released at once on this thread. Its mark of 1
    // is then expected to reach g1 and free both g1 batches in arrival order.
    g0.txm.addTransactionBatch(batch(client, new Txn(client, 1, 0, 0)));
    assertEquals(1, g0.processed.size());

    waitFor(g1.processed, 2);
    assertEquals(first, g1.processed.get(0).getTransactions().get(0));
    assertEquals(second, g1.processed.get(1).getTransactions().get(0));
    assertEquals(0, g1.txm.getTotalHeldupBatchesCount());
  }

  /** Job 2: a joining group learns the marks of the known clients; shutdownNode drops a client's held batches. */
  @Test
  public void joiningGroupGetsMarksAndShutdownDropsClient() throws Exception {
    NodesStore cluster = new NodesStore();
    Server g0 = new Server(cluster, 0);
    Server g1 = new Server(cluster, 1);
    activeGroups(g0, g1);
    ClientID client = new ClientID(1);
    g0.txm.addTransactionBatch(batch(client, new Txn(client, 3, 0, 0)));
    g1.txm.addTransactionBatch(batch(client, new Txn(client, 0, 4, 0)));

    Server g2 = new Server(cluster, 2);
    // Needs mark 3 from group 0 and mark 4 from group 1. It is held while g2 is not active, and is
    // expected to pass once becomeActive lets g2 learn both marks.
    g2.txm.addTransactionBatch(batch(client, new Txn(client, 3, 4, 1)));
    assertEquals(0, g2.processed.size());
    g2.becomeActive();
    waitFor(g2.processed, 1);

    ClientID gone = new ClientID(2);
    // Mark 9 from group 0 is never reached, so this batch stays held until shutdownNode drops the
    // client's batches.
    g2.txm.addTransactionBatch(batch(gone, new Txn(gone, 9, 0, 1)));
    assertEquals(1, g2.txm.getTotalHeldupBatchesCount());
    assertTrue(g2.txm.shutdownNode(gone));
    assertEquals(0, g2.txm.getTotalHeldupBatchesCount());
  }
}
