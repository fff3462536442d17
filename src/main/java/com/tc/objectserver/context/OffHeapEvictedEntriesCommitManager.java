/*
 * A single call that flushes whatever entries the off-heap cache has evicted.
 */
package com.tc.objectserver.context;

/**
 * Writes the entries the off-heap cache evicted to the database.
 */
public interface OffHeapEvictedEntriesCommitManager {

  void commitEvictedEntries();
}
