/*
 * Provides helpers shared by the search tests: a metadata context that counts its processed calls,
 * a builder for one-attribute lists, and a search that returns just the matching keys as a sorted
 * set, ready to compare with set().
 */
package com.tc.objectserver.search;

import com.tc.objectserver.metadata.MetaDataProcessingContext;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.NVPair;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared helpers of the search tests: a counting metadata context and a key search.
 */
class SearchTestSupport {

  static class CountingContext implements MetaDataProcessingContext {
    /**
     * Atomic, so counts made by any thread are read correctly by the asserting test.
     */
    final AtomicInteger processed = new AtomicInteger();

    @Override
    public void processed() {
      processed.incrementAndGet();
    }
  }

  static List<NVPair> attrs(String name, Object value) {
    return Collections.singletonList(new NVPair(name, value));
  }

  /**
   * A TreeSet makes the result independent of hit order, and duplicate keys collapse into one.
   */
  static Set<String> keys(List<? extends IndexQueryResult> results) {
    Set<String> keys = new TreeSet<String>();
    for (IndexQueryResult r : results) {
      keys.add(r.getKey());
    }
    return keys;
  }

  static Set<String> search(IndexManager mgr, String cache, NVPair... criteria) throws IndexException {
    // The cast makes Arrays.asList build a list of Object rather than of NVPair. With no criteria
    // the list is empty, and the tests expect every entry to match.
    return keys(mgr.searchIndex(cache, Arrays.asList((Object[]) criteria), true, false, Collections.<String> emptySet(),
                                Collections.<String> emptySet(), Collections.<NVPair> emptyList(),
                                Collections.<NVPair> emptyList(), -1).getQueryResults());
  }

  static Set<String> set(String... keys) {
    return new TreeSet<String>(Arrays.asList(keys));
  }
}
