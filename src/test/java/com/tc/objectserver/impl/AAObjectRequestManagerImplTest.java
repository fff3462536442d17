/*
 * Checks that the active-active object request manager holds lookups of objects announced as
 * incoming until every transaction that announced them is applied, while other lookups pass
 * straight through. A real ObjectRequestManagerImpl forwards released requests to a recording
 * stage. The restart wrapper gets its transaction listener from a stubbed
 * ServerTransactionManager, and the test drives that listener by hand. The held count is read both
 * directly and through the statistics action.
 */
package com.tc.objectserver.impl;

import static org.junit.Assert.assertEquals;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.async.impl.StageManagerImpl;
import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.object.ObjectID;
import com.tc.object.ObjectRequestID;
import com.tc.object.ObjectRequestServerContext;
import com.tc.object.tx.ServerTransactionID;
import com.tc.object.tx.TransactionID;
import com.tc.objectserver.context.ObjectRequestServerContextImpl;
import com.tc.objectserver.handler.AAObjectRequestHandler;
import com.tc.objectserver.tx.ServerTransactionListener;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.statistics.retrieval.action.SRAL2AAObjectRequestManager;
import com.tc.util.ObjectIDSet;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AAObjectRequestManagerImplTest {

  /**
   * Builds a proxy of type whose every call goes to handler; no real implementation is needed.
   */
  private static <T> T stub(Class<T> type, java.lang.reflect.InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler));
  }

  /**
   * A server-initiated lookup of the single object id from client 1.
   */
  private static ObjectRequestServerContext lookup(ObjectID id) {
    ObjectIDSet ids = new ObjectIDSet();
    ids.add(id);
    return new ObjectRequestServerContextImpl(new ClientID(1), ObjectRequestID.NULL_ID, ids, "t", -1,
                                              ObjectRequestServerContext.LOOKUP_STATE.SERVER_INITIATED);
  }

  /** Job 4 and the held-lookup statistic: lookups of announced objects wait until the whole batch is applied. */
  @Test
  public void lookupsOfIncomingObjectsWaitForTheirBatch() throws Exception {
    StageManagerImpl stages = new StageManagerImpl();
    final List<EventContext> lookedUp = new CopyOnWriteArrayList<EventContext>();
    // Records every context that reaches the normal request stage, in arrival order, so the final
    // assertion can check both contents and sequence.
    Sink requests = stages.createStage("object_request", lookedUp::add, 1, 0).getSink();
    Sink aaLookups = stages.createStage("aa_object_request_lookup_stage", new AAObjectRequestHandler(), 1, 0)
        .getSink();
    AAObjectRequestManagerImpl aaorm = new AAObjectRequestManagerImpl(
        new GroupID(0), new ObjectRequestManagerImpl(null, null, null, requests, null, null), aaLookups);
    final ServerTransactionListener[] listener = new ServerTransactionListener[1];
    // Keeps the first argument of any call as the listener, which assumes the restart manager's
    // only call on it passes its ServerTransactionListener.
    ServerTransactionManager txnMgr = stub(ServerTransactionManager.class, (p, m, a) -> {
      listener[0] = (ServerTransactionListener) a[0];
      return null;
    });
    AAObjectRequestManager orm = new AAObjectRequestManagerRestartImpl(null, txnMgr, aaorm);

    ServerTransactionID t1 = new ServerTransactionID(new ClientID(1), new TransactionID(1));
    ServerTransactionID t2 = new ServerTransactionID(new ClientID(1), new TransactionID(2));
    ObjectID created = new ObjectID(10);
    // Both t1 and t2 announce the same new object, so a lookup of it has to wait for both to be
    // applied.
    orm.notifyIncomingNewObjects(new HashSet<ServerTransactionID>(Arrays.asList(t1, t2)),
                                 new HashSet<ObjectID>(Arrays.asList(created)));

    ObjectRequestServerContext held = lookup(created);
    ObjectRequestServerContext free = lookup(new ObjectID(11));
    aaorm.requestObjects(held);
    aaorm.requestObjects(free);
    // Only the lookup of the announced object is held; the one for object 11 is not.
    assertEquals(1, orm.getTotalHeldupObjectLookupCount());
    // The statistics action reports the same held count of 1 as its first datum.
    assertEquals(1L, new SRAL2AAObjectRequestManager(aaorm).retrieveStatisticData()[0].getData());

    listener[0].transactionApplied(t1, new ObjectIDSet());
    // Applying t1 alone leaves the lookup held, since t2 is still outstanding.
    assertEquals(1, aaorm.getTotalHeldupObjectLookupCount());
    listener[0].transactionApplied(t2, new ObjectIDSet());
    // Once t2 is applied as well, nothing is held and the lookup is released.
    assertEquals(0, aaorm.getTotalHeldupObjectLookupCount());
    // Polls for up to 500 times 10 ms, five seconds, because the stages deliver on their own
    // threads.
    for (int i = 0; i < 500 && lookedUp.size() < 2; i++) {
      Thread.sleep(10);
    }
    // The free lookup arrives first and the held one only after its batch is applied.
    assertEquals(Arrays.asList(free, held), lookedUp);
  }
}
