/*
 * Checks how RemoteTransactionManagerGroupImpl splits one client transaction across two groups.
 * The manager is built with a writer factory whose fake CommitTransactionMessage records each
 * group's batch into sent when send is called. Transactions are dynamic proxies that answer only
 * the getters the split reads. The tests inspect the recorded buffers, feed acknowledgements back
 * through receivedAcknowledgement, and observe completion through the listener list and handshake
 * marks.
 */
package com.tc.object.tx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.ObjectID;
import com.tc.object.ObjectLookupTableImpl;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;
import com.tc.object.msg.CommitTransactionMessage;
import com.tc.object.tx.TransactionBatchGroupWriter.TransactionBufferForGroups;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RemoteTransactionManagerGroupImplTest {

  private static final GroupID                         G0        = new GroupID(0);
  private static final GroupID                         G1        = new GroupID(1);
  /**
   * The order here, G0 then G1, is the order of the per-group entries in the high-water-mark and
   * handshake arrays asserted below.
   */
  private static final OrderedGroupIDs                 GROUPS    = new OrderedGroupIDs(new GroupID[] { G0, G1 });

  /**
   * Filled by the fake message's send, keyed by the group the message was made for; a second send
   * to the same group would replace the earlier list.
   */
  private final Map<GroupID, List<TransactionBuffer>> sent      = new HashMap<GroupID, List<TransactionBuffer>>();
  /**
   * Receives each TransactionID the transaction-complete listener is told about, so its size
   * counts completed commits.
   */
  private final List<TransactionID>                    completed = new ArrayList<TransactionID>();

  /**
   * G0 is the group the second test expects to receive new roots. The many null arguments are
   * collaborators these two tests never reach.
   */
  private final RemoteTransactionManagerGroupImpl      manager   = new RemoteTransactionManagerGroupImpl(
      new ObjectLookupTableImpl(), GROUPS, G0, TCLogging.getLogger(getClass()),
      new TransactionBatchGroupWriterFactory(gid -> new CommitTransactionMessage() {
        // Set by setBatch and published by send, so send must follow setBatch or a null list is
        // recorded.
        private List<TransactionBuffer> buffers;

        public void setBatch(TxnBatchID batchID, List<TransactionBuffer> transactions) {
          buffers = transactions;
        }

        public void send() {
          sent.put(gid, buffers);
        }
      }, null, new ClientTransactionBatchWriter.FoldingConfig(false, 10, 10)), new TransactionIDGenerator(), null,
      new EnterpriseLockDistributionStrategy(GROUPS), null, null, null, null, null, 0);

  /** A transaction answering only what the split reads; every other call gives null. */
  private ClientTransaction transaction(Map changes, Map newRoots) {
    // Keyed by method name, because the proxy handler below looks the answer up by the invoked
    // method's name. A method returning a primitive would fail, since the proxy cannot unbox a
    // null result.
    Map<String, Object> answers = new HashMap<String, Object>();
    answers.put("getChangeBuffers", changes);
    answers.put("getNewRoots", newRoots);
    answers.put("getIgnoredBroadcastObjectIDs", Collections.emptySet());
    answers.put("getNotifies", Collections.emptyList());
    answers.put("getDmiDescriptors", Collections.emptyList());
    // The single listener adds the completed TransactionID to completed, which lets the tests see
    // when all acknowledgements have arrived.
    answers.put("getTransactionCompleteListeners",
                Collections.singletonList((TransactionCompleteListener) completed::add));
    return (ClientTransaction) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                      new Class[] { ClientTransaction.class },
                                                      (proxy, method, args) -> answers.get(method.getName()));
  }

  /**
   * Fails unless exactly one buffer was sent to gid; a group that got no send makes sent.get
   * return null and throws.
   */
  private TransactionBuffer only(GroupID gid) {
    assertEquals(1, sent.get(gid).size());
    return sent.get(gid).get(0);
  }

  private void acknowledge(GroupID gid) {
    // Acknowledges with the TransactionID carried by that group's split transaction, as the group
    // would send it back.
    manager.receivedAcknowledgement(null, only(gid).getTransaction().getTransactionID(), gid);
  }

  @Test
  public void commitSplitsTheTransactionOverBothGroupsAndCompletesOnBothAcks() {
    // The second ObjectID argument selects the group, which the getGroupID assertion below relies
    // on: one change lands in G0 and one in G1.
    Map<ObjectID, String> changes = new HashMap<ObjectID, String>();
    changes.put(new ObjectID(1, 0), "change in group 0");
    changes.put(new ObjectID(2, 1), "change in group 1");

    manager.commit(transaction(changes, Collections.emptyMap()));

    assertEquals(2, sent.size());
    for (GroupID gid : GROUPS.getGroupIDs()) {
      TransactionBuffer buffer = only(gid);
      assertTrue(buffer.getTransaction() instanceof SplitClientTransactionImpl);
      assertEquals(gid.toInt(), ((ObjectID) buffer.getTransaction().getChangeBuffers().keySet().iterator().next())
          .getGroupID());
      // Each split buffer carries one mark per group, in GROUPS order; after this single commit
      // both entries are 1.
      assertArrayEquals(new long[] { 1, 1 }, ((TransactionBufferForGroups) buffer).getHighWaterMarkForGroups());
    }
    // G1 is acknowledged first to show that one acknowledgement is not enough and that order does
    // not matter: completion waits for both.
    acknowledge(G1);
    assertTrue(completed.isEmpty());
    acknowledge(G0);
    assertEquals(1, completed.size());
  }

  @Test
  public void newRootsReachTheCoordinatorAndOnlyAnAckedMarkGoesIntoTheHandshake() {
    // The only change and the root's object are both in group 1, yet the test expects the new root
    // to be sent to G0.
    manager.commit(transaction(Collections.singletonMap(new ObjectID(2, 1), "change"),
                               Collections.singletonMap("root", new ObjectID(2, 1))));

    // only(G0) also proves G0 got a buffer even though none of its objects changed.
    assertEquals(1, only(G0).getTransaction().getNewRoots().size());
    assertTrue(only(G1).getTransaction().getNewRoots().isEmpty());
    acknowledge(G1);
    // Only G1 has acknowledged, so the handshake reports 0 for G0 and 1 for G1: an unacknowledged
    // mark is not handed out.
    final long[] handshakeMark = new long[2];
    manager.initializeHandshake(null, G0, mark -> handshakeMark[0] = mark);
    manager.initializeHandshake(null, G1, mark -> handshakeMark[1] = mark);
    assertArrayEquals(new long[] { 0, 1 }, handshakeMark);
  }
}
