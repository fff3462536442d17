/*
 * Declares one creator per DGC message type, so callers never set type codes or unused fields by
 * hand. Request creators take the sending group and the cycle id. Response creators also take the
 * id of the request they answer. The init and garbage-count responses add a candidate count, and
 * the failed, retry and DGC-disabled responses add a reason.
 */
package com.tc.objectserver.dgc.aa.msg;

import com.tc.net.GroupID;
import com.tc.net.groups.MessageID;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.util.ObjectIDSet;

/**
 * Makes the requests and responses of the DGC phases.
 */
public interface GarbageCollectionMessageFactory {

  /**
   * Of all the creators, only the init request carries the inline-cleanup flag.
   */
  AADGCMessage createInitRequestMessage(GroupID from, GarbageCollectionID id, boolean inlineCleanup);

  AADGCMessage createCollectRequestMessage(GroupID from, GarbageCollectionID id);

  AADGCMessage createRescue1RequestMessage(GroupID from, GarbageCollectionID id);

  AADGCMessage createPauseRequestMessage(GroupID from, GarbageCollectionID id);

  AADGCMessage createRescue2RequestMessage(GroupID from, GarbageCollectionID id);

  AADGCMessage createDeleteRequestMessage(GroupID from, GarbageCollectionID id);

  AADGCMessage createCurrentGarbageCountRequestMessage(GroupID from, GarbageCollectionID id);

  AADGCMessage createCancelCycleMessage(GroupID from, GarbageCollectionID id);

  /**
   * Takes no sending group. The message carries the given object ids instead.
   */
  AADGCMessage createObjectCollectRequestMessage(GarbageCollectionID id, ObjectIDSet objectIDs);

  /**
   * gcCandidates is the responding group's candidate count, which the receiver reads through
   * getCurrentGCCandidates.
   */
  AADGCMessage createInitResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID, int gcCandidates);

  AADGCMessage createCollectResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID);

  AADGCMessage createRescue1ResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID);

  AADGCMessage createPauseResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID);

  AADGCMessage createRescue2ResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID);

  AADGCMessage createDeleteResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID);

  AADGCMessage createCurrentGarbageCountResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID,
                                                        int gcCandidates);

  AADGCMessage createFailedResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID, String reason);

  /**
   * Its type code is 18, an even number, unlike the odd codes of most responses.
   */
  AADGCMessage createRetryResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID, String reason);

  AADGCMessage createDGCDisabledResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID,
                                                String reason);
}
