// Stand-in for the host's server-wide transaction identity: the source node and its transaction id.
package com.tc.object.tx;

import com.tc.net.NodeID;

public class ServerTransactionID {

  private final NodeID        sourceID;
  private final TransactionID txnID;

  public ServerTransactionID(NodeID sourceID, TransactionID txnID) {
    this.sourceID = sourceID;
    this.txnID = txnID;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ServerTransactionID)) return false;
    ServerTransactionID other = (ServerTransactionID) o;
    return sourceID.equals(other.sourceID) && txnID.equals(other.txnID);
  }

  @Override
  public int hashCode() {
    return 31 * sourceID.hashCode() + txnID.hashCode();
  }

  @Override
  public String toString() {
    return "ServerTransactionID{" + sourceID + "," + txnID + "}";
  }
}
