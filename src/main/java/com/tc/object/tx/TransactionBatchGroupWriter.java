/*
 * Commit batch writer for one server group. Its only change to the base writer is the buffer it
 * makes for each transaction. That buffer also holds the transaction's high-water mark vector,
 * with one entry per group in ordered group id order.
 */
package com.tc.object.tx;

import com.tc.net.GroupID;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.dna.impl.ObjectStringSerializerImpl;
import com.tc.object.msg.CommitTransactionMessageFactory;

/**
 * Batch of one server group's transactions: each is written with the high-water marks of all groups
 * it was committed under.
 */
public class TransactionBatchGroupWriter extends ClientTransactionBatchWriter {

  public TransactionBatchGroupWriter(final GroupID groupID, final TxnBatchID batchID,
                                     final ObjectStringSerializerImpl serializer, final DNAEncodingInternal encoding,
                                     final CommitTransactionMessageFactory messageFactory,
                                     final FoldingConfig foldingConfig) {
    super(groupID, batchID, serializer, encoding, messageFactory, foldingConfig);
  }

  @Override
  protected TransactionBuffer createTransactionBuffer(final ClientTransaction txn) {
    // Every transaction added here must be a ClientGroupTransaction; any other kind fails with
    // ClassCastException.
    return new TransactionBufferForGroups((ClientGroupTransaction) txn);
  }

  /**
   * A written transaction with its high-water mark vector.
   */
  public static class TransactionBufferForGroups implements TransactionBuffer {

    private final ClientGroupTransaction txn;
    private final long[]                 highWaterMarks;

    TransactionBufferForGroups(final ClientGroupTransaction txn) {
      this.txn = txn;
      // Read once when the buffer is made. The getter below returns this same array rather than
      // asking the transaction again.
      this.highWaterMarks = txn.getHighWaterMarkForGroups();
    }

    @Override
    public ClientTransaction getTransaction() {
      return txn;
    }

    public long[] getHighWaterMarkForGroups() {
      return highWaterMarks;
    }
  }
}
