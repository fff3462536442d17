/*
 * Builds every DGC message through two private helpers that fill unused fields with defaults:
 * false for inline cleanup, 0 for the count, and null for the reason and ids. Each public creator
 * only picks the type constant and decides which of the caller's values reach the message. As a
 * result, every message of one type has the same shape.
 */
package com.tc.objectserver.dgc.aa.msg;

import com.tc.net.GroupID;
import com.tc.net.groups.MessageID;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.util.ObjectIDSet;

/**
 * Requests answer nothing (their inResponseTo is the null id); responses answer the request id
 * they are given.
 */
public class GarbageCollectionMessageFactoryImpl implements GarbageCollectionMessageFactory {

  /**
   * Requests use MessageID.NULL_ID as their request id and carry no count, reason or ids.
   */
  private static AADGCMessage request(int type, GroupID from, GarbageCollectionID id) {
    return new AADGCMessage(type, from, id, MessageID.NULL_ID, false, 0, null, null);
  }

  /**
   * Passes the given request id through to the message, which lets the requester match the answer.
   * Inline cleanup is always false on responses.
   */
  private static AADGCMessage response(int type, GroupID from, GarbageCollectionID id, MessageID requestID,
                                       int gcCandidates, String reason) {
    return new AADGCMessage(type, from, id, requestID, false, gcCandidates, reason, null);
  }

  /**
   * The message is built directly rather than through request, so the caller's inlineCleanup flag
   * survives. The helper would force it to false.
   */
  public AADGCMessage createInitRequestMessage(GroupID from, GarbageCollectionID id, boolean inlineCleanup) {
    return new AADGCMessage(AADGCMessage.INIT_REQUEST, from, id, MessageID.NULL_ID, inlineCleanup, 0, null, null);
  }

  public AADGCMessage createCollectRequestMessage(GroupID from, GarbageCollectionID id) {
    return request(AADGCMessage.COLLECT_REQUEST, from, id);
  }

  public AADGCMessage createRescue1RequestMessage(GroupID from, GarbageCollectionID id) {
    return request(AADGCMessage.RESCUE1_REQUEST, from, id);
  }

  public AADGCMessage createPauseRequestMessage(GroupID from, GarbageCollectionID id) {
    return request(AADGCMessage.PAUSE_REQUEST, from, id);
  }

  public AADGCMessage createRescue2RequestMessage(GroupID from, GarbageCollectionID id) {
    return request(AADGCMessage.RESCUE2_REQUEST, from, id);
  }

  public AADGCMessage createDeleteRequestMessage(GroupID from, GarbageCollectionID id) {
    return request(AADGCMessage.DELETE_REQUEST, from, id);
  }

  public AADGCMessage createCurrentGarbageCountRequestMessage(GroupID from, GarbageCollectionID id) {
    return request(AADGCMessage.GARBAGE_COUNT_REQUEST, from, id);
  }

  public AADGCMessage createCancelCycleMessage(GroupID from, GarbageCollectionID id) {
    return request(AADGCMessage.CANCEL_CYCLE, from, id);
  }

  public AADGCMessage createObjectCollectRequestMessage(GarbageCollectionID id, ObjectIDSet objectIDs) {
    // The sending group is null for this type, so getGroupFrom returns null and toString shows
    // "from null".
    return new AADGCMessage(AADGCMessage.OBJECT_COLLECT_REQUEST, null, id, MessageID.NULL_ID, false, 0, null,
                            objectIDs);
  }

  public AADGCMessage createInitResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID,
                                                int gcCandidates) {
    // Example: a group holding 120 candidates answers init with gcCandidates 120.
    return response(AADGCMessage.INIT_RESPONSE, from, id, requestID, gcCandidates, null);
  }

  public AADGCMessage createCollectResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID) {
    return response(AADGCMessage.COLLECT_RESPONSE, from, id, requestID, 0, null);
  }

  public AADGCMessage createRescue1ResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID) {
    return response(AADGCMessage.RESCUE1_RESPONSE, from, id, requestID, 0, null);
  }

  public AADGCMessage createPauseResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID) {
    return response(AADGCMessage.PAUSE_RESPONSE, from, id, requestID, 0, null);
  }

  public AADGCMessage createRescue2ResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID) {
    return response(AADGCMessage.RESCUE2_RESPONSE, from, id, requestID, 0, null);
  }

  public AADGCMessage createDeleteResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID) {
    return response(AADGCMessage.DELETE_RESPONSE, from, id, requestID, 0, null);
  }

  public AADGCMessage createCurrentGarbageCountResponseMessage(GroupID from, GarbageCollectionID id,
                                                               MessageID requestID, int gcCandidates) {
    // Uses the same count field as the init response, under the GARBAGE_COUNT_RESPONSE type.
    return response(AADGCMessage.GARBAGE_COUNT_RESPONSE, from, id, requestID, gcCandidates, null);
  }

  public AADGCMessage createFailedResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID,
                                                  String reason) {
    // Failed, retry and DGC-disabled responses differ only in their type. Each keeps the caller's
    // reason, which toString appends after a colon.
    return response(AADGCMessage.FAILED_RESPONSE, from, id, requestID, 0, reason);
  }

  public AADGCMessage createRetryResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID,
                                                 String reason) {
    return response(AADGCMessage.RETRY_RESPONSE, from, id, requestID, 0, reason);
  }

  public AADGCMessage createDGCDisabledResponseMessage(GroupID from, GarbageCollectionID id, MessageID requestID,
                                                       String reason) {
    return response(AADGCMessage.DGC_DISABLED_RESPONSE, from, id, requestID, 0, reason);
  }
}
