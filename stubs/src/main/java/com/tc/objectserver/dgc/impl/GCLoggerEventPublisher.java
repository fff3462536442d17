// Stand-in for the host's listener that writes DGC cycle events to a GCLogger.
package com.tc.objectserver.dgc.impl;

import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;
import com.tc.util.ObjectIDSet;

public class GCLoggerEventPublisher implements GarbageCollectorEventListener {

  private final GCLogger gcLogger;

  public GCLoggerEventPublisher(GCLogger gcLogger) {
    this.gcLogger = gcLogger;
  }

  public void garbageCollectorStart(GarbageCollectionInfo info) {
    gcLogger.log("start", info, true);
  }

  public void garbageCollectorMarkComplete(GarbageCollectionInfo info) {
    gcLogger.log("mark complete", info, false);
  }

  public void garbageCollectorCycleCompleted(GarbageCollectionInfo info, ObjectIDSet toDelete) {
    gcLogger.log("cycle completed", info, true);
  }

  public void garbageCollectorCompleted(GarbageCollectionInfo info) {
    gcLogger.log("completed", info, true);
  }
}
