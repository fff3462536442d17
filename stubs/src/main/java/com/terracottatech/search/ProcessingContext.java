// Stand-in for the search library: told once an index change has been applied.
package com.terracottatech.search;

public interface ProcessingContext {

  void processed();
}
