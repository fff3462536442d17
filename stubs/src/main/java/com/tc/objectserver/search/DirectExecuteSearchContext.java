// Stand-in for the host's search event: an index change the search stage runs through execute().
package com.tc.objectserver.search;

import com.tc.async.api.EventContext;
import com.tc.object.ObjectID;
import com.tc.objectserver.metadata.MetaDataProcessingContext;
import com.terracottatech.search.IndexException;

public abstract class DirectExecuteSearchContext implements EventContext {

  public DirectExecuteSearchContext(ObjectID segmentOid, String cacheName, MetaDataProcessingContext metaDataContext) {
  }

  public abstract void execute() throws IndexException;
}
