// Stand-in for the search library: the hits, aggregates and match flag of one search.
package com.terracottatech.search;

import com.terracottatech.search.aggregator.Aggregator;

import java.util.List;

public class SearchResult<T extends IndexQueryResult> {

  private final List<T>          queryResults;
  private final List<Aggregator> aggregators;
  private final boolean          anyCriteriaMatch;

  public SearchResult(List<T> queryResults, List<Aggregator> aggregators, boolean anyCriteriaMatch) {
    this.queryResults = queryResults;
    this.aggregators = aggregators;
    this.anyCriteriaMatch = anyCriteriaMatch;
  }

  public List<T> getQueryResults() {
    return queryResults;
  }

  public List<Aggregator> getAggregators() {
    return aggregators;
  }

  public boolean isAnyCriteriaMatch() {
    return anyCriteriaMatch;
  }
}
