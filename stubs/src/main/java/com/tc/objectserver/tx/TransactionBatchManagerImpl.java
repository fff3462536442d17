// Stand-in for the host's transaction batch manager; applying a batch to the objects is not part of this stand-in.
package com.tc.objectserver.tx;

public class TransactionBatchManagerImpl implements TransactionBatchManager {

  @Override
  public void processTransactions(TransactionBatchContext batchContext) {
    // nothing to apply to
  }
}
