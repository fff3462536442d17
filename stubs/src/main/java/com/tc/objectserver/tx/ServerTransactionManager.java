// Stand-in for the host's server transaction manager.
package com.tc.objectserver.tx;

public interface ServerTransactionManager {

  void callBackOnTxnsInSystemCompletion(TxnsInSystemCompletionListener l);

  void callBackOnResentTxnsInSystemCompletion(TxnsInSystemCompletionListener l);

  void addTransactionListener(ServerTransactionListener listener);
}
