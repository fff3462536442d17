// Stand-in for the host's transaction filter of a single group: each batch goes straight on to the transaction batch manager of the server's context.
package com.tc.objectserver.tx;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.net.NodeID;
import com.tc.objectserver.core.api.ServerConfigurationContext;

public class PassThruTransactionFilter implements TransactionFilter, PostInit {

  private TransactionBatchManager transactionBatchManager;

  @Override
  public void initializeContext(ConfigurationContext context) {
    transactionBatchManager = ((ServerConfigurationContext) context).getTransactionBatchManager();
  }

  @Override
  public void addTransactionBatch(TransactionBatchContext batchContext) {
    transactionBatchManager.processTransactions(batchContext);
  }

  @Override
  public boolean shutdownNode(NodeID nodeID) {
    return true;
  }
}
