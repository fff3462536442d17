/*
 * Drives SearchRequestManagerImpl over a real IndexHACoordinatorImpl, with dynamic proxies for the
 * channel manager, the object-request sink and the server configuration context. The proxy
 * response message saves the arguments of each initSearchResponseMessage call into sent, and the
 * proxy sink saves each context into prefetches. The tests then check what the manager answered
 * and what it asked to prefetch. One test answers a matching query from an active coordinator; the
 * other sends a malformed criterion and expects an error response.
 */
package com.tc.objectserver.search;

import static com.tc.objectserver.search.SearchTestSupport.attrs;
import static com.tc.objectserver.search.SearchTestSupport.keys;
import static com.tc.objectserver.search.SearchTestSupport.set;
import static org.junit.Assert.assertEquals;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.l2.context.StateChangedEvent;
import com.tc.l2.state.StateManager;
import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.protocol.tcm.MessageChannel;
import com.tc.object.ObjectID;
import com.tc.object.SearchRequestID;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.object.msg.SearchQueryResponseMessage;
import com.tc.object.net.DSOChannelManager;
import com.tc.objectserver.context.ObjectRequestServerContextImpl;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.ValueID;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchRequestManagerImplTest {

  @Rule
  public TemporaryFolder    tmp      = new TemporaryFolder();

  /**
   * Argument arrays of each initSearchResponseMessage call, in call order.
   */
  private final List<Object[]> sent     = new ArrayList<Object[]>();
  /**
   * Contexts the manager hands to the object-request sink, in order.
   */
  private final List<EventContext> prefetches = new ArrayList<EventContext>();

  /**
   * Builds a proxy of one interface whose every method call goes to the given handler.
   */
  private static <T> T stub(Class<T> type, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler));
  }

  /** A client channel whose response messages record their init arguments on send. */
  private DSOChannelManager channels() {
    // Every channel-manager method returns the one channel, and every channel method returns this
    // one response. Whatever the manager looks up therefore ends at this recorder.
    final SearchQueryResponseMessage response = stub(SearchQueryResponseMessage.class, (p, m, args) -> {
      if (m.getName().equals("initSearchResponseMessage")) sent.add(args);
      return null;
    });
    final MessageChannel channel = stub(MessageChannel.class, (p, m, args) -> response);
    return stub(DSOChannelManager.class, (p, m, args) -> channel);
  }

  @Test
  public void aClientQueryIsAnsweredWithTheResultsAndPrefetchesTheirValues() throws Exception {
    final IndexHACoordinatorImpl ihc = new IndexHACoordinatorImpl(tmp.getRoot(), null, null, null);
    // Moved to ACTIVE_COORDINATOR so the inserts below go into a searchable index.
    ihc.l2StateChanged(new StateChangedEvent(StateManager.START_STATE, StateManager.ACTIVE_COORDINATOR));
    SearchTestSupport.CountingContext ctx = new SearchTestSupport.CountingContext();
    ihc.insert("fruit", "apple", new ValueID(11), attrs("colour", "red"), new ObjectID(1), ctx);
    ihc.insert("fruit", "lime", new ValueID(12), attrs("colour", "green"), new ObjectID(1), ctx);
    ihc.insert("fruit", "cherry", new ValueID(13), attrs("colour", "red"), new ObjectID(1), ctx);

    Sink objectRequests = stub(Sink.class, (p, m, args) -> prefetches.add((EventContext) args[0]));
    SearchRequestManagerImpl srm = new SearchRequestManagerImpl(channels(), objectRequests);
    // Only getIndexManager returns the coordinator; every other context method returns null.
    srm.initializeContext(stub(ServerConfigurationContext.class,
                               (p, m, args) -> m.getName().equals("getIndexManager") ? ihc : null));

    SearchRequestID requestID = new SearchRequestID(7);
    srm.queryRequest(new SearchQueryRequestMessage(new ClientID(3), requestID, new GroupID(0), "fruit",
                                                   Arrays.asList(new NVPair("colour", "red")), true, true,
                                                   Collections.<String> emptySet(), Collections.<String> emptySet(),
                                                   Collections.<NVPair> emptyList(),
                                                   Collections.<NVPair> emptyList(), -1, 100, true));

    assertEquals(1, sent.size());
    Object[] args = sent.get(0);
    assertEquals(requestID, args[0]);
    // Only apple and cherry are red, and keys() ignores the order of the result list.
    assertEquals(set("apple", "cherry"), keys((List) args[2]));
    assertEquals(true, args[4]);
    assertEquals(false, args[5]);
    // All matches are expected in one prefetch request. Its object IDs equal the ValueIDs 11 and
    // 13 of apple and cherry, not 12 of lime.
    assertEquals(1, prefetches.size());
    assertEquals(new TreeSet<ObjectID>(Arrays.asList(new ObjectID(11), new ObjectID(13))),
                 ((ObjectRequestServerContextImpl) prefetches.get(0)).getRequestedObjectIDs());
    ihc.shutdown();
  }

  @Test
  public void aFailedQueryIsAnsweredWithTheError() throws Exception {
    final IndexHACoordinatorImpl ihc = new IndexHACoordinatorImpl(tmp.getRoot(), null, null, null);
    // This coordinator holds no entries and is set to PASSIVE_STANDBY.
    ihc.l2StateChanged(new StateChangedEvent(StateManager.START_STATE, StateManager.PASSIVE_STANDBY));
    SearchRequestManagerImpl srm = new SearchRequestManagerImpl(channels(), null);
    // This context returns the coordinator from every method.
    srm.initializeContext(stub(ServerConfigurationContext.class, (p, m, args) -> ihc));

    // The criteria list holds a plain String where pairs are expected.
    srm.queryRequest(new SearchQueryRequestMessage(new ClientID(3), new SearchRequestID(8), new GroupID(0), "fruit",
                                                   Arrays.asList("not a criterion"), true, false,
                                                   Collections.<String> emptySet(), Collections.<String> emptySet(),
                                                   Collections.<NVPair> emptyList(),
                                                   Collections.<NVPair> emptyList(), -1, 0, false));

    assertEquals(1, sent.size());
    // The error response is expected to carry three arguments, the third being the failure message
    // naming the offending element.
    assertEquals(3, sent.get(0).length);
    assertEquals("Unsupported query element: not a criterion", sent.get(0)[2]);
    ihc.shutdown();
  }
}
