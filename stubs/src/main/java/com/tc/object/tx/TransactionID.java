// Stand-in for the host's client transaction identity.
package com.tc.object.tx;

public class TransactionID {

  public static final TransactionID NULL_ID = new TransactionID(-1);

  private final long                id;

  public TransactionID(long id) {
    this.id = id;
  }

  public boolean isNull() {
    return id == -1;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TransactionID && ((TransactionID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "TransactionID=[" + id + "]";
  }
}
