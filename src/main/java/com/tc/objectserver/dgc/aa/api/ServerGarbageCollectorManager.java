/*
 * Per-group side of a DGC cycle. The DGC message handler calls the phase methods with the
 * request's message id and sending group for the reply. It calls incomingRequest with ids that
 * other groups found reachable, and cancelGCCycle on a cancel. The traverse handler calls
 * markReachable with drained local ids.
 */
package com.tc.objectserver.dgc.aa.api;

import com.tc.net.GroupID;
import com.tc.net.groups.MessageID;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.util.ObjectIDSet;

import java.util.Set;

/**
 * One group's part in a DGC cycle: each phase request is answered to the group that sent it.
 */
public interface ServerGarbageCollectorManager {

  void init(GarbageCollectionID id, MessageID requestID, GroupID messageFrom, boolean inlineCleanup);

  void collect(GarbageCollectionID id, MessageID requestID, GroupID messageFrom);

  void rescue1(GarbageCollectionID id, MessageID requestID, GroupID messageFrom);

  void pause(GarbageCollectionID id, MessageID requestID, GroupID messageFrom);

  void rescue2(GarbageCollectionID id, MessageID requestID, GroupID messageFrom);

  void deleteGarbage(GarbageCollectionID id, MessageID requestID, GroupID messageFrom);

  void sendCurrentGarbageCount(GarbageCollectionID id, MessageID requestID, GroupID messageFrom);

  void incomingRequest(GarbageCollectionID id, ObjectIDSet collectRoots);

  void cancelGCCycle(GarbageCollectionID id);

  void markReachable(GarbageCollectionID id, Set roots);
}
