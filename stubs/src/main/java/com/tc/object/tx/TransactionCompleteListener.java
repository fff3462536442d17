// Stand-in for the host's listener of completed transactions.
package com.tc.object.tx;

public interface TransactionCompleteListener {

  void transactionComplete(TransactionID txnID);
}
