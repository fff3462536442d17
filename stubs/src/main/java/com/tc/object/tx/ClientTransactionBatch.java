// Stand-in for the host's batch of transactions for one server group.
package com.tc.object.tx;

public interface ClientTransactionBatch {

  TransactionBuffer addTransaction(ClientTransaction txn);

  void send();
}
