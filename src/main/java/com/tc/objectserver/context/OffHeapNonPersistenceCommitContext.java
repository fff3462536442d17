/*
 * Event for the commit stage that holds only the eviction commit manager, fixed at construction;
 * the evicted entries are reached through that manager.
 */
package com.tc.objectserver.context;

import com.tc.async.api.EventContext;

/**
 * Asks the commit stage to write out what the off-heap cache evicted. It carries only the manager
 * holding the entries, so one instance serves every eviction.
 */
public class OffHeapNonPersistenceCommitContext implements EventContext {
  private final OffHeapEvictedEntriesCommitManager manager;

  public OffHeapNonPersistenceCommitContext(OffHeapEvictedEntriesCommitManager manager) {
    this.manager = manager;
  }

  public OffHeapEvictedEntriesCommitManager getManager() {
    return manager;
  }
}
