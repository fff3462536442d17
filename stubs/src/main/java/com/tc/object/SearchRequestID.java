// Stand-in for the host's id of a client search request.
package com.tc.object;

public class SearchRequestID {

  private final long id;

  public SearchRequestID(long id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SearchRequestID && ((SearchRequestID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "SearchRequestID[" + id + "]";
  }
}
