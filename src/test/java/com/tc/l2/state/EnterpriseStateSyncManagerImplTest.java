/*
 * Checks that the enterprise sync manager treats a node as synced only after both its object ack
 * and its index ack, in either order. It also checks that the no-argument index completion goes to
 * the search coordinator. The coordinator is a dynamic proxy that records each method name it
 * receives.
 */
package com.tc.l2.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.net.ServerID;
import com.tc.objectserver.search.IndexHACoordinator;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EnterpriseStateSyncManagerImplTest {

  private final List<String>       calls       = new ArrayList<String>();
  /**
   * Every call returns null, so a coordinator method with a primitive result would throw
   * NullPointerException when unboxed.
   */
  private final IndexHACoordinator coordinator = (IndexHACoordinator) Proxy
      .newProxyInstance(getClass().getClassLoader(), new Class[] { IndexHACoordinator.class }, (p, m, a) -> {
        calls.add(m.getName());
        return null;
      });

  @Test
  public void nodeIsSyncedOnlyAfterBothAcksInEitherOrder() {
    StateSyncManager mgr = new EnterpriseStateSyncManagerImpl(coordinator);
    ServerID a = new ServerID("a");
    ServerID b = new ServerID("b");
    // a has only its object ack and b only its index ack, so neither is complete.
    mgr.objectSyncComplete(a);
    mgr.indexSyncComplete(b);
    assertFalse(mgr.isSyncComplete(a));
    assertFalse(mgr.isSyncComplete(b));
    // The missing ack for each node arrives in the opposite order, which completes both.
    mgr.indexSyncComplete(a);
    mgr.objectSyncComplete(b);
    assertTrue(mgr.isSyncComplete(a));
    assertTrue(mgr.isSyncComplete(b));
  }

  @Test
  public void indexSyncCompleteAppliesTheJournalsAndSwitches() {
    new EnterpriseStateSyncManagerImpl(coordinator).indexSyncComplete();
    // The list holds exactly one call, so nothing else on the coordinator is touched.
    assertEquals("[applyTempJournalsAndSwitch]", calls.toString());
  }
}
