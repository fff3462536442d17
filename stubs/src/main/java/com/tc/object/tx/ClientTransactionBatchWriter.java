// Stand-in for the host's batch writer: it keeps each transaction in a buffer and sends the buffers in one commit message to its server group.
package com.tc.object.tx;

import com.tc.net.GroupID;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.dna.impl.ObjectStringSerializerImpl;
import com.tc.object.msg.CommitTransactionMessage;
import com.tc.object.msg.CommitTransactionMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class ClientTransactionBatchWriter implements ClientTransactionBatch {

  private final GroupID                         groupID;
  private final TxnBatchID                      batchID;
  private final CommitTransactionMessageFactory messageFactory;
  private final List<TransactionBuffer>         buffers = new ArrayList<TransactionBuffer>();

  /**
   * The serializer, encoding and folding settings are ignored here, while the host's writer uses
   * them to encode each transaction.
   */
  public ClientTransactionBatchWriter(GroupID groupID, TxnBatchID batchID, ObjectStringSerializerImpl serializer,
                                      DNAEncodingInternal encoding, CommitTransactionMessageFactory messageFactory,
                                      FoldingConfig foldingConfig) {
    this.groupID = groupID;
    this.batchID = batchID;
    this.messageFactory = messageFactory;
  }

  @Override
  public synchronized TransactionBuffer addTransaction(ClientTransaction txn) {
    TransactionBuffer buffer = createTransactionBuffer(txn);
    buffers.add(buffer);
    return buffer;
  }

  /**
   * Each buffer only wraps the transaction, whereas the host's buffer holds the transaction's
   * encoded changes.
   */
  protected TransactionBuffer createTransactionBuffer(final ClientTransaction txn) {
    return () -> txn;
  }

  @Override
  public synchronized void send() {
    CommitTransactionMessage message = messageFactory.newCommitTransactionMessage(groupID);
    message.setBatch(batchID, new ArrayList<TransactionBuffer>(buffers));
    message.send();
  }

  public static class FoldingConfig {

    private final boolean enabled;
    private final int     objectLimit;
    private final int     lockLimit;

    public FoldingConfig(boolean enabled, int objectLimit, int lockLimit) {
      this.enabled = enabled;
      this.objectLimit = objectLimit;
      this.lockLimit = lockLimit;
    }

    public boolean isFoldingEnabled() {
      return enabled;
    }

    public int getObjectLimit() {
      return objectLimit;
    }

    public int getLockLimit() {
      return lockLimit;
    }
  }
}
