// Stand-in for the host's distributed garbage collector.
package com.tc.objectserver.dgc.api;

import com.tc.object.ObjectID;
import com.tc.objectserver.context.DGCResultContext;
import com.tc.util.concurrent.LifeCycleState;

import java.util.Collection;

public interface GarbageCollector {

  enum GCType {
    FULL_GC, YOUNG_GEN_GC, INLINE_CLEANUP_GC
  }

  boolean requestGCStart();

  boolean isDisabled();

  void requestGCPause();

  boolean isPausingOrPaused();

  void notifyGCComplete();

  void deleteGarbage(DGCResultContext resultContext);

  void doGC(GCType type);

  void start();

  void stop();

  void setState(LifeCycleState st);

  void changed(ObjectID changedObject, ObjectID oldReference, ObjectID newReference);

  void notifyNewObjectInitalized(ObjectID id);

  void notifyObjectCreated(ObjectID id);

  void notifyObjectsEvicted(Collection evicted);
}
