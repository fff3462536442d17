package com.tc.objectserver.metadata;

import com.tc.async.api.Sink;

/**
 * The search metadata manager; index changes for the search stage go to the given sink.
 */
public class MetaDataManagerImpl implements MetaDataManager {

  private final Sink sink;

  public MetaDataManagerImpl(Sink sink) {
    this.sink = sink;
  }
}
