// Stand-in for the search library: one hit of a search without group-by.
package com.terracottatech.search;

public class NonGroupedQueryResult implements IndexQueryResult {

  private final String  key;
  private final ValueID value;

  public NonGroupedQueryResult(String key, ValueID value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public String getKey() {
    return key;
  }

  public ValueID getValue() {
    return value;
  }
}
