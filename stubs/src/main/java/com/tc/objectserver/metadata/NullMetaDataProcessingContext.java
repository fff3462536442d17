// Stand-in for the host's search metadata: a context nobody waits on.
package com.tc.objectserver.metadata;

public class NullMetaDataProcessingContext implements MetaDataProcessingContext {

  @Override
  public void processed() {
  }
}
