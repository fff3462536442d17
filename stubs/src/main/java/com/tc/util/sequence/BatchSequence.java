// Stand-in for the host's sequence of ids handed out batch by batch.
package com.tc.util.sequence;

public class BatchSequence implements BatchSequenceReceiver {

  private final BatchSequenceProvider provider;
  private final int                   batchSize;
  private long                        next;
  private long                        end;

  public BatchSequence(BatchSequenceProvider provider, int batchSize) {
    this.provider = provider;
    this.batchSize = batchSize;
  }

  public BatchSequenceProvider getProvider() {
    return provider;
  }

  public synchronized long next() {
    if (next == end) {
      provider.requestBatch(this, batchSize);
      while (next == end) {
        try {
          wait();
        } catch (InterruptedException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return next++;
  }

  public synchronized void setNextBatch(long start, long batchEnd) {
    next = start;
    end = batchEnd;
    notifyAll();
  }
}
