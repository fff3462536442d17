// Stand-in for the search library: the checked failure of an index operation.
package com.terracottatech.search;

public class IndexException extends Exception {

  public IndexException(String message) {
    super(message);
  }

  public IndexException(Throwable cause) {
    super(cause);
  }
}
