// Stand-in for the host's collector of garbage collection statistics: counts the completed cycles.
package com.tc.objectserver.dgc.impl;

import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;

import java.util.concurrent.atomic.AtomicLong;

public class GCStatsEventPublisher implements GarbageCollectorEventListener {

  private final AtomicLong completedCycles = new AtomicLong();

  @Override
  public void garbageCollectorCompleted(GarbageCollectionInfo info) {
    completedCycles.incrementAndGet();
  }

  public long getCompletedCycles() {
    return completedCycles.get();
  }
}
