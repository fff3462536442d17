// Stand-in for the host's listener of DGC cycle events; each event is ignored unless overridden.
package com.tc.objectserver.dgc.api;

import com.tc.util.ObjectIDSet;

public interface GarbageCollectorEventListener {

  default void garbageCollectorStart(GarbageCollectionInfo info) {
  }

  default void garbageCollectorMark(GarbageCollectionInfo info) {
  }

  default void garbageCollectorMarkResults(GarbageCollectionInfo info) {
  }

  default void garbageCollectorRescue1Complete(GarbageCollectionInfo info) {
  }

  default void garbageCollectorPausing(GarbageCollectionInfo info) {
  }

  default void garbageCollectorPaused(GarbageCollectionInfo info) {
  }

  default void garbageCollectorRescue2Start(GarbageCollectionInfo info) {
  }

  default void garbageCollectorMarkComplete(GarbageCollectionInfo info) {
  }

  default void garbageCollectorCycleCompleted(GarbageCollectionInfo info, ObjectIDSet toDelete) {
  }

  default void garbageCollectorCompleted(GarbageCollectionInfo info) {
  }
}
