/*
 * Implementation of MetaDataManager built over a sink; it declares no fields and no methods of its
 * own.
 */
package com.tc.objectserver.metadata;

import com.tc.async.api.Sink;

/**
 * The search metadata manager the server builder creates over the sink of the search stage.
 */
public class MetaDataManagerImpl implements MetaDataManager {

  public MetaDataManagerImpl(Sink sink) {
  }
}
