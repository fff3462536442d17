/*
 * Answers client search-query messages: queryRequest runs the query through the IndexManager,
 * optionally queues a server-initiated lookup of the first batch of result values, and sends a
 * response on the client's channel, or an error response carrying the IndexException message. The
 * index manager is not a constructor argument; initializeContext must set it before any
 * queryRequest, otherwise indexManager is null and the call throws NullPointerException. If the
 * client's channel is gone, the response is dropped after a warning.
 */
package com.tc.objectserver.search;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.protocol.tcm.MessageChannel;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.ObjectID;
import com.tc.object.ObjectRequestID;
import com.tc.object.ObjectRequestServerContext;
import com.tc.object.SearchRequestID;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.object.msg.SearchQueryResponseMessage;
import com.tc.object.net.DSOChannelManager;
import com.tc.object.net.NoSuchChannelException;
import com.tc.objectserver.context.ObjectRequestServerContextImpl;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.util.Assert;
import com.tc.util.ObjectIDSet;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.NonGroupedQueryResult;
import com.terracottatech.search.SearchResult;
import com.terracottatech.search.ValueID;
import com.terracottatech.search.aggregator.Aggregator;

import java.util.List;

public class SearchRequestManagerImpl implements SearchRequestManager, PostInit {

  private final TCLogger                logger = TCLogging.getLogger(SearchRequestManagerImpl.class);
  private final DSOChannelManager       channelManager;
  private final Sink                    managedObjectRequestSink;
  /**
   * volatile so that a thread running queryRequest sees the manager written by initializeContext
   * on another thread.
   */
  private volatile IndexManager indexManager;

  public SearchRequestManagerImpl(DSOChannelManager channelManager, Sink managedObjectRequestSink) {
    this.channelManager = channelManager;
    this.managedObjectRequestSink = managedObjectRequestSink;
  }

  public void queryRequest(SearchQueryRequestMessage request) {
    try {
      SearchResult searchResult = indexManager.searchIndex(request.getCacheName(), request.getQueryStack(),
                                                       request.includeKeys(), request.includeValues(),
                                                       request.getAttributes(), request.getGroupByAttributes(),
                                                       request.getSortAttributes(), request.getAggregators(),
                                                       request.getMaxResults());
      queryResponse(request, searchResult);
    } catch (IndexException e) {
      queryErrorResponse(request, e.getMessage());
    }
  }

  private void queryResponse(SearchQueryRequestMessage request, SearchResult searchResult) {
    // The lookup is queued only when values are included and the client asked for it; the response
    // is sent in either case, after the lookup is queued.
    if (request.includeValues() && request.isPrefetchFirstBatch()) {
      final List<NonGroupedQueryResult> results = searchResult.getQueryResults();
      prefetchFirstBatch(request, request.getBatchSize(), results);
    }
    sendResponseFor(request, searchResult.getQueryResults(), searchResult.getAggregators(),
                    searchResult.isAnyCriteriaMatch());
  }

  private void prefetchFirstBatch(SearchQueryRequestMessage request, int batchSize, List<NonGroupedQueryResult> results) {
    // The first batch is read as non-grouped results, so a grouped query reaching here fails the
    // assertion.
    Assert.assertTrue(request.getGroupByAttributes().isEmpty());

    // For example, batch size 10 with 4 results gives num 4; a batch size of zero or less, or an
    // empty result list, returns without queuing anything.
    int num = Math.min(batchSize, results.size());
    if (num <= 0) { return; }
    ObjectIDSet toPrefetch = new ObjectIDSet();
    // Walks the results in order and counts down only for non-null values, so null values are
    // skipped and the loop stops after num ids or at the end of the list; with batch size 2 and
    // values null, A, B, C, it collects A and B.
    for (int i = 0, n = results.size(); i < n; i++) {
      final ValueID valueId = results.get(i).getValue();
      
      if (!valueId.isNull()) {
        final ObjectID oid = new ObjectID(valueId.toLong());
        num--;
        toPrefetch.add(oid);
      }
      
      // If every value is null num never reaches zero, the loop ends at the list's end and an
      // empty set is still queued.
      if (num == 0) {
        break;
      }
    }

    // Hands the prefetch request straight to the managed object request sink.
    managedObjectRequestSink.add(new ObjectRequestServerContextImpl(request.getClientID(), ObjectRequestID.NULL_ID,
                                                                    toPrefetch, Thread.currentThread().getName(), -1,
                                                                    ObjectRequestServerContext.LOOKUP_STATE.SERVER_INITIATED));

  }

  /**
   * The response is flagged as grouped exactly when the request carried group-by attributes.
   */
  private void sendResponseFor(SearchQueryRequestMessage request, List<IndexQueryResult> results, List<Aggregator> aggregators,
                               boolean anyCriteriaMatched) {
    SearchRequestID requestID = request.getRequestID();
    ClientID clientID = request.getClientID();
    GroupID groupIDFrom = request.getGroupIDFrom();
    MessageChannel channel = getActiveChannel(clientID);
    // A null channel means the client disconnected; getActiveChannel has already logged it, so
    // nothing is sent.
    if (channel == null) { return; }
    SearchQueryResponseMessage responseMessage = (SearchQueryResponseMessage) channel
        .createMessage(TCMessageType.SEARCH_QUERY_RESPONSE_MESSAGE);
    responseMessage.initSearchResponseMessage(requestID, groupIDFrom, results, aggregators, anyCriteriaMatched,
                                              !request.getGroupByAttributes().isEmpty());
    responseMessage.send();
  }

  /**
   * Turns NoSuchChannelException into null plus a warning so both response paths can just return.
   */
  private MessageChannel getActiveChannel(ClientID clientId) {
    try {
      return channelManager.getActiveChannel(clientId);
    } catch (NoSuchChannelException e) {
      logger.warn("Client " + clientId + " disconnected before sending Response for Search Query Request ");
      return null;
    }

  }

  private void queryErrorResponse(SearchQueryRequestMessage request, String message) {
    SearchRequestID requestID = request.getRequestID();
    ClientID clientID = request.getClientID();
    GroupID groupIDFrom = request.getGroupIDFrom();
    MessageChannel channel = getActiveChannel(clientID);
    if (channel == null) { return; }
    SearchQueryResponseMessage responseMessage = (SearchQueryResponseMessage) channel
        .createMessage(TCMessageType.SEARCH_QUERY_RESPONSE_MESSAGE);
    // The error form carries only the message text, with no results or aggregators.
    responseMessage.initSearchResponseMessage(requestID, groupIDFrom, message);
    responseMessage.send();
  }

  public void initializeContext(ConfigurationContext context) {
    // The context must be a ServerConfigurationContext, otherwise this cast throws
    // ClassCastException.
    ServerConfigurationContext scc = (ServerConfigurationContext) context;
    this.indexManager = scc.getIndexManager();

  }

}
