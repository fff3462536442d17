/*
 * Tests the enterprise ticker token. It counts as complete only once every group has reported a
 * clean state with requests and processed work in balance. It keeps its identity and collected
 * state through Java serialization of its message. Cancelling a ticker frees a thread waiting for
 * it to complete.
 */
package com.tc.util.tickertoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class EnterpriseTickerTokenTest {

  /**
   * Builds a CollectContext that answers from a map holding the dirty flag, request count and
   * processed count; any other key gives null.
   */
  private static CollectContext state(boolean dirty, long requests, long processed) {
    final Map<String, Object> values = new HashMap<String, Object>();
    values.put(EnterpriseTickerToken.DIRTY_STATE, dirty);
    values.put(EnterpriseTickerToken.REQUEST_COUNT, requests);
    values.put(EnterpriseTickerToken.PROCESSED_COUNT, processed);
    return new CollectContext() {
      public Object getValue(String key) {
        return values.get(key);
      }
    };
  }

  @Test
  public void completeOnlyWhenAllGroupsReportedCleanAndBalancedAndSurvivesTheWire() throws Exception {
    TickerToken token = new EnterpriseTickerTokenFactory().createTriggerToken(0, 7, 2);
    token.collectToken(0, state(false, 3, 2));
    assertFalse(token.evaluateComplete());
    // A dirty report keeps the token incomplete whatever its counts.
    token.collectToken(1, state(true, 1, 2));
    assertFalse(token.evaluateComplete());
    // The totals explain the outcomes. With group 0 at 3 requests and 2 processed and group 1
    // clean at 2 and 2, requests are 5 against 4 processed and the token stays incomplete. When
    // group 1 then reports 1 and 2, the totals are 4 and 4 and it completes, each report replacing
    // that group's previous one.
    token.collectToken(1, state(false, 2, 2));
    assertFalse(token.evaluateComplete());
    token.collectToken(1, state(false, 1, 2));
    assertTrue(token.evaluateComplete());

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    // Only the message built from the token is serialized; createToken rebuilds a new token from
    // the copy.
    out.writeObject(new EnterpriseTickerTokenFactory().createMessage(token));
    out.close();
    EnterpriseTickerTokenMessage copy = (EnterpriseTickerTokenMessage) new ObjectInputStream(
        new ByteArrayInputStream(bytes.toByteArray())).readObject();

    TickerToken received = new EnterpriseTickerTokenFactory().createToken(copy);
    assertTrue(received != token);
    assertEquals(0, received.getPrimaryID());
    assertEquals(7, received.getStartTick());
    assertTrue(received.evaluateEqual(token));
    assertTrue(received.evaluateComplete());
    // A new dirty report on the received copy makes it incomplete again, so the copy still accepts
    // collection.
    received.collectToken(0, state(true, 3, 2));
    assertFalse(received.evaluateComplete());
  }

  @Test
  public void cancelingATickerReleasesItsWaiter() throws Exception {
    GroupID g = new GroupID(0);
    GroupTickerTokenManager manager = new GroupTickerTokenManager(g, 1, new OrderedGroupIDs(new GroupID[] { g }));
    manager.registerTickerTokenFactory(EnterpriseTickerToken.class, new EnterpriseTickerTokenFactory());
    // A one-element array lets the anonymous processor change the count, since the local itself
    // must be effectively final.
    final long[] requests = new long[1];
    // Never quiet: every visit reports new work.
    manager.registerTickerTokenProcessor(EnterpriseTickerToken.class, new TickerTokenProcessor() {
      public TickerToken processToken(TickerToken token) {
        token.collectToken(0, state(true, ++requests[0], 0));
        return token;
      }
    });
    // cancelTicker below must use this same name.
    final TickerTokenHandle handle = manager.startTicker("cycle-1", EnterpriseTickerToken.class);
    Thread waiter = new Thread(new Runnable() {
      public void run() {
        handle.waitTillComplete();
      }
    });
    waiter.start();
    // After 200 ms the waiter must still be blocked, because the processor keeps the token from
    // ever completing.
    waiter.join(200);
    assertTrue(waiter.isAlive());
    manager.cancelTicker("cycle-1");
    // Waits up to five seconds for the cancellation to release waitTillComplete.
    waiter.join(5000);
    assertFalse(waiter.isAlive());
  }
}
