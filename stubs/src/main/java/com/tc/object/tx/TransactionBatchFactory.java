// Stand-in for the host's factory of transaction batches.
package com.tc.object.tx;

import com.tc.net.GroupID;

public interface TransactionBatchFactory {

  ClientTransactionBatch nextBatch(GroupID groupID);
}
