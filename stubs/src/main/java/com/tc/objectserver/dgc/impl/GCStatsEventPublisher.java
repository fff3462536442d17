// Stand-in for the host's collector of garbage collection statistics: counts the completed cycles, local or cluster-wide.
package com.tc.objectserver.dgc.impl;

import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;
import com.tc.util.ObjectIDSet;

import java.util.concurrent.atomic.AtomicLong;

public class GCStatsEventPublisher implements GarbageCollectorEventListener {

  private final AtomicLong completedCycles = new AtomicLong();

  @Override
  public void garbageCollectorCycleCompleted(GarbageCollectionInfo info, ObjectIDSet toDelete) {
    completedCycles.incrementAndGet();
  }

  @Override
  public void garbageCollectorCompleted(GarbageCollectionInfo info) {
    completedCycles.incrementAndGet();
  }

  public long getCompletedCycles() {
    return completedCycles.get();
  }
}
