// Stand-in for the host's provider that asks the servers for object id batches: with no server here, it hands out consecutive ranges itself.
package com.tc.object.idprovider.impl;

import com.tc.util.sequence.BatchSequence;
import com.tc.util.sequence.BatchSequenceProvider;

public class RemoteObjectIDBatchSequenceProvider implements BatchSequenceProvider {

  private long next;

  @Override
  public void requestBatch(BatchSequence sequence, int size) {
    long start;
    synchronized (this) {
      start = next;
      next += size;
    }
    sequence.setNextBatch(start, start + size);
  }
}
