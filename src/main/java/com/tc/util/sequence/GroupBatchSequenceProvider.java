/*
 * Forwards every batch request unchanged to the single remote provider given at construction,
 * passing along the requesting sequence and the size.
 */
package com.tc.util.sequence;

import com.tc.object.idprovider.impl.RemoteObjectIDBatchSequenceProvider;

/**
 * The one provider behind the id sequences of all server groups: it passes each sequence's request
 * for a batch on to the remote provider.
 */
public class GroupBatchSequenceProvider implements BatchSequenceProvider, BatchSequenceReceiver {

  private final RemoteObjectIDBatchSequenceProvider remoteProvider;

  public GroupBatchSequenceProvider(final RemoteObjectIDBatchSequenceProvider remoteProvider, final int requestSize) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public void requestBatch(final BatchSequence sequence, final int size) {
    // Nothing is batched or cached here; each call becomes one remote request.
    remoteProvider.requestBatch(sequence, size);
  }
}
