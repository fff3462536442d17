// Stand-in for the host's transaction batch manager: applies incoming client transaction batches.
package com.tc.objectserver.tx;

public interface TransactionBatchManager {

  void processTransactions(TransactionBatchContext batchContext);
}
