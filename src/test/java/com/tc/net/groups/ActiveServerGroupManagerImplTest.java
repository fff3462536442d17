/*
 * Sets up two active servers, each in its own group, on a shared NodesStore. It checks that group
 * 0 sees group 1 join and leave, and that a request sent to all groups gets group 1's reply.
 * Messages are addressed by GroupID, not by ServerID.
 */
package com.tc.net.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.l2.state.StateChangeListener;
import com.tc.l2.state.StateManager;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.ServerID;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActiveServerGroupManagerImplTest {

  /**
   * A minimal message. Its request-ID constructor builds the reply that matches a waiting request.
   */
  static class Ping extends AbstractGroupMessage {
    Ping() {
      super();
    }

    Ping(MessageID requestID) {
      super(requestID);
    }
  }

  /**
   * Always reports that it is the active coordinator and ignores listeners, so the role never
   * changes during the test.
   */
  static final StateManager ACTIVE = new StateManager() {
    public boolean isActiveCoordinator() {
      return true;
    }

    public void registerForStateChangeEvents(StateChangeListener listener) {
      //
    }
  };

  /**
   * Each server's group manager shares the cluster store, which is how the two groups find each
   * other.
   */
  private static ActiveServerGroupManagerImpl activeServer(NodesStore cluster, String name, int group) {
    TCGroupManagerImpl gm = new TCGroupManagerImpl(null, null, new ServerID(name), null, cluster, null);
    return new ActiveServerGroupManagerImpl(new ActiveServerIDManagerImpl(ACTIVE, gm, new GroupID(group)), gm);
  }

  /** Two groups find each other's active server; requests carry the sender's group and replies reach the waiter. */
  @Test
  public void groupsSeeEachOtherAndAnswerRequests() throws Exception {
    NodesStore cluster = new NodesStore();
    final ActiveServerGroupManagerImpl g0 = activeServer(cluster, "s0", 0);
    final ActiveServerGroupManagerImpl g1 = activeServer(cluster, "s1", 1);
    final List<NodeID> events = new CopyOnWriteArrayList<NodeID>();
    g0.registerForGroupEvents(new GroupEventsListener() {
      public void nodeJoined(NodeID nodeID) {
        events.add(nodeID);
      }

      public void nodeLeft(NodeID nodeID) {
        events.add(null);
      }
    });
    // Read right after registering, without waiting, so the join of group 1 must already have been
    // delivered.
    assertEquals(new GroupID(1), events.get(0));

    final List<NodeID> senders = new CopyOnWriteArrayList<NodeID>();
    // Records the sender of each Ping and answers it with a Ping that carries the request's
    // message ID, so g0's wait can match the reply. Lossy adds take the same path.
    g1.routeMessages(Ping.class, new Sink() {
      public void add(EventContext context) {
        Ping request = (Ping) context;
        senders.add(request.messageFrom());
        try {
          g1.sendTo(request.messageFrom(), new Ping(request.getMessageID()));
        } catch (GroupException e) {
          throw new AssertionError(e);
        }
      }

      public boolean addLossy(EventContext context) {
        add(context);
        return true;
      }
    });
    GroupResponse response = g0.sendAllAndWaitForResponse(new Ping());
    assertEquals(1, response.getResponses().size());
    assertEquals(new GroupID(1), response.getResponse(new GroupID(1)).messageFrom());
    // The sender that g1 sees is group 0, not server s0.
    assertEquals(new GroupID(0), senders.get(0));

    // Removing group 1 calls nodeLeft, which records null as the second event.
    g0.zapNode(new GroupID(1), 1, "test");
    assertEquals(2, events.size());
    assertNull(events.get(1));
  }
}
