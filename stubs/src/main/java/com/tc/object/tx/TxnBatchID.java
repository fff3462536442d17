// Stand-in for the host's transaction batch identity.
package com.tc.object.tx;

public class TxnBatchID {

  private final long id;

  public TxnBatchID(long id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TxnBatchID && ((TxnBatchID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }
}
