// Stand-in for the search library: a computed aggregate of a search.
package com.terracottatech.search.aggregator;

public interface Aggregator {
}
