/*
 * Event handler for DGC traversal. Each event drains the object ids queued locally for a cycle and
 * hands them, with the cycle id, to the manager to mark reachable.
 */
package com.tc.objectserver.dgc.aa.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.objectserver.context.DGCObjectRequestContext;
import com.tc.objectserver.dgc.aa.api.ServerGarbageCollectorManager;

/**
 * Marks reachable the local objects queued for one traverser run.
 */
public class AADGCTraverseHandler extends AbstractEventHandler {

  private final ServerGarbageCollectorManager manager;

  public AADGCTraverseHandler(ServerGarbageCollectorManager manager) {
    this.manager = manager;
  }

  public void handleEvent(EventContext context) {
    // Only DGCObjectRequestContext events are expected here.
    DGCObjectRequestContext request = (DGCObjectRequestContext) context;
    manager.markReachable(request.getGarbageCollectionID(), request.drainObjectIDs());
  }
}
