// Stand-in for the host's source of id batches.
package com.tc.util.sequence;

public interface BatchSequenceProvider {

  void requestBatch(BatchSequence sequence, int size);
}
