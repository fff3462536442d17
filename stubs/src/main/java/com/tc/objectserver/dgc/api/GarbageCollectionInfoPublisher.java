// Stand-in for the host's publisher of DGC cycle events.
package com.tc.objectserver.dgc.api;

import com.tc.util.ObjectIDSet;

public interface GarbageCollectionInfoPublisher {

  void addListener(GarbageCollectorEventListener listener);

  void removeListener(GarbageCollectorEventListener listener);

  void fireGCStartEvent(GarbageCollectionInfo info);

  void fireGCMarkEvent(GarbageCollectionInfo info);

  void fireGCMarkResultsEvent(GarbageCollectionInfo info);

  void fireGCRescue1CompleteEvent(GarbageCollectionInfo info);

  void fireGCPausingEvent(GarbageCollectionInfo info);

  void fireGCPausedEvent(GarbageCollectionInfo info);

  void fireGCRescue2StartEvent(GarbageCollectionInfo info);

  void fireGCMarkCompleteEvent(GarbageCollectionInfo info);

  void fireGCCycleCompletedEvent(GarbageCollectionInfo info, ObjectIDSet toDelete);
}
