// Stand-in for the host's search request from a client.
package com.tc.object.msg;

import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.object.SearchRequestID;
import com.terracottatech.search.NVPair;

import java.util.List;
import java.util.Set;

public class SearchQueryRequestMessage {

  private final ClientID        clientID;
  private final SearchRequestID requestID;
  private final GroupID         groupIDFrom;
  private final String          cacheName;
  private final List            queryStack;
  private final boolean         includeKeys;
  private final boolean         includeValues;
  private final Set<String>     attributes;
  private final Set<String>     groupByAttributes;
  private final List<NVPair>    sortAttributes;
  private final List<NVPair>    aggregators;
  private final int             maxResults;
  private final int             batchSize;
  private final boolean         prefetchFirstBatch;

  public SearchQueryRequestMessage(ClientID clientID, SearchRequestID requestID, GroupID groupIDFrom, String cacheName,
                                   List queryStack, boolean includeKeys, boolean includeValues, Set<String> attributes,
                                   Set<String> groupByAttributes, List<NVPair> sortAttributes,
                                   List<NVPair> aggregators, int maxResults, int batchSize, boolean prefetchFirstBatch) {
    this.clientID = clientID;
    this.requestID = requestID;
    this.groupIDFrom = groupIDFrom;
    this.cacheName = cacheName;
    this.queryStack = queryStack;
    this.includeKeys = includeKeys;
    this.includeValues = includeValues;
    this.attributes = attributes;
    this.groupByAttributes = groupByAttributes;
    this.sortAttributes = sortAttributes;
    this.aggregators = aggregators;
    this.maxResults = maxResults;
    this.batchSize = batchSize;
    this.prefetchFirstBatch = prefetchFirstBatch;
  }

  public ClientID getClientID() {
    return clientID;
  }

  public SearchRequestID getRequestID() {
    return requestID;
  }

  public GroupID getGroupIDFrom() {
    return groupIDFrom;
  }

  public String getCacheName() {
    return cacheName;
  }

  public List getQueryStack() {
    return queryStack;
  }

  public boolean includeKeys() {
    return includeKeys;
  }

  public boolean includeValues() {
    return includeValues;
  }

  public Set<String> getAttributes() {
    return attributes;
  }

  public Set<String> getGroupByAttributes() {
    return groupByAttributes;
  }

  public List<NVPair> getSortAttributes() {
    return sortAttributes;
  }

  public List<NVPair> getAggregators() {
    return aggregators;
  }

  public int getMaxResults() {
    return maxResults;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public boolean isPrefetchFirstBatch() {
    return prefetchFirstBatch;
  }
}
