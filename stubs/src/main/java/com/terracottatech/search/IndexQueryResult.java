// Stand-in for the search library: one hit of a search.
package com.terracottatech.search;

public interface IndexQueryResult {

  String getKey();
}
