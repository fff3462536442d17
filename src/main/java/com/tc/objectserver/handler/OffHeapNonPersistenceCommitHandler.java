/*
 * Stage handler that keeps no state. Each context carries the manager to call, so one handler
 * instance can serve every event.
 */
package com.tc.objectserver.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.objectserver.context.OffHeapNonPersistenceCommitContext;

/**
 * Commit stage handler: writes out the entries the off-heap cache evicted.
 */
public class OffHeapNonPersistenceCommitHandler extends AbstractEventHandler {

  @Override
  public void handleEvent(EventContext context) {
    ((OffHeapNonPersistenceCommitContext) context).getManager().commitEvictedEntries();
  }
}
