// Stand-in for the host's message carrying a batch of transactions to a server group.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.tx.TransactionBuffer;
import com.tc.object.tx.TxnBatchID;

import java.util.List;

public interface CommitTransactionMessage extends TCMessage {

  void setBatch(TxnBatchID batchID, List<TransactionBuffer> transactions);
}
