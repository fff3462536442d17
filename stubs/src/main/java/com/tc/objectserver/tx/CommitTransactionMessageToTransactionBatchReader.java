// Stand-in for the host's factory of readers of the clients' transaction batches; handed on only.
package com.tc.objectserver.tx;

import com.tc.objectserver.core.api.DSOGlobalServerStats;

public class CommitTransactionMessageToTransactionBatchReader implements TransactionBatchReaderFactory {

  public CommitTransactionMessageToTransactionBatchReader(DSOGlobalServerStats serverStats) {
    // nothing to keep in this stand-in
  }
}
