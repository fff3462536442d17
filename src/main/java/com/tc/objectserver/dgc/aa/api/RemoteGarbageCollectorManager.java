/*
 * Coordinator side of a DGC cycle across the groups. The mark-and-sweep algorithm calls init,
 * collect, rescue1, pause, rescue2 and deleteGarbage in that order. It records the returned counts
 * as the begin object, pre-rescue, rescue1 and candidate garbage counts, and any
 * AADGCFailedException ends the cycle.
 */
package com.tc.objectserver.dgc.aa.api;

import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.objectserver.dgc.aa.impl.AADGCFailedException;

/**
 * Runs the phases of one DGC cycle on every group, from the group that coordinates DGC.
 */
public interface RemoteGarbageCollectorManager {

  void startInlineDGCCleanupIfRequired();

  int init(GarbageCollectionID id, boolean inlineCleanup) throws AADGCFailedException;

  int collect(GarbageCollectionID id) throws AADGCFailedException;

  int rescue1(GarbageCollectionID id) throws AADGCFailedException;

  void pause(GarbageCollectionID id) throws AADGCFailedException;

  int rescue2(GarbageCollectionID id) throws AADGCFailedException;

  void deleteGarbage(GarbageCollectionID id) throws AADGCFailedException;

  void setClusterConnected(boolean isClusterConnected);

  boolean isAllActiveServersUp();

  void cancelCycle(GarbageCollectionID id);

  void notifyCancel(GarbageCollectionID id);
}
