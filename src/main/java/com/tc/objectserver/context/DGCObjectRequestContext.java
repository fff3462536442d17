/*
 * Event for one traverser run of a DGC cycle. It wraps the cycle's shared context and reads the
 * cycle id and the queued local objects from it on demand.
 */
package com.tc.objectserver.context;

import com.tc.async.api.EventContext;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.objectserver.dgc.aa.impl.ServerGarbageCollectionContext;
import com.tc.util.ObjectIDSet;

/**
 * One traverser run of a DGC cycle: it takes the local objects queued in the cycle's context.
 */
public class DGCObjectRequestContext implements EventContext {

  private final ServerGarbageCollectionContext context;

  public DGCObjectRequestContext(ServerGarbageCollectionContext context) {
    this.context = context;
  }

  public GarbageCollectionID getGarbageCollectionID() {
    return context.getId();
  }

  /**
   * Each call goes to the shared context, so the ids are whatever is queued there at call time.
   */
  public ObjectIDSet drainObjectIDs() {
    return context.drainLocalReachableObjects();
  }
}
