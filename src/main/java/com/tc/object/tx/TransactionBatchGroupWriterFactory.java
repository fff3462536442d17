/*
 * Creates the per-group transaction batch writers used when client transactions are sent to
 * several server groups. Each batch gets the next ID from a shared counter and its own string
 * serializer. Transaction folding is always turned off, keeping only the configured object and
 * lock limits.
 */
package com.tc.object.tx;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.dna.impl.ObjectStringSerializerImpl;
import com.tc.object.msg.CommitTransactionMessageFactory;

import java.util.concurrent.atomic.AtomicLong;

public class TransactionBatchGroupWriterFactory implements TransactionBatchFactory {
  private static final TCLogger logger             = TCLogging.getLogger(TransactionBatchGroupWriterFactory.class);
  private final CommitTransactionMessageFactory messageFactory;
  private final ClientTransactionBatchWriter.FoldingConfig foldingConfig;
  private final DNAEncodingInternal      encoding;
  /**
   * An atomic counter lets concurrent nextBatch calls still get distinct IDs; the first batch is
   * numbered 1 because incrementAndGet runs before use.
   */
  private final AtomicLong               batchIDSequence   = new AtomicLong(0);

  public TransactionBatchGroupWriterFactory(CommitTransactionMessageFactory messageFactory,
                                            DNAEncodingInternal encoding, ClientTransactionBatchWriter.FoldingConfig foldingConfig) {
    this.messageFactory = messageFactory;
    this.encoding = encoding;
    // The caller's limits are kept but the enabled flag is forced to false.
    this.foldingConfig = new ClientTransactionBatchWriter.FoldingConfig(false, foldingConfig.getObjectLimit(),
                                                             foldingConfig.getLockLimit());
    // A warning is logged only when the supplied config asked for folding, since that setting is
    // being overridden.
    if (foldingConfig.isFoldingEnabled()) {
      // XXX: warn that folding is disabled in active-active
      logger.warn("Transaction Folding in disabled in active-active configuration eventhough its enabled in the config !");
    }
  }
  
  @Override
  public ClientTransactionBatch nextBatch(GroupID groupID) {
    // Each batch gets a fresh serializer, so string tables are not shared between batches.
    return new TransactionBatchGroupWriter(groupID, new TxnBatchID(this.batchIDSequence.incrementAndGet()),
                                               new ObjectStringSerializerImpl(), this.encoding, this.messageFactory,
                                               this.foldingConfig);
  }

}
