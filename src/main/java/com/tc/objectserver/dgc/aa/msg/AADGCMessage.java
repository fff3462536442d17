/*
 * Carries one step of the cross-group DGC protocol as a group message. The int type picks the
 * phase, and the other fields are filled only where that type uses them. The constructor is
 * package-private, so the factory in this package decides which fields each type carries. The
 * request id given to the superclass links a response to the request it answers.
 */
package com.tc.objectserver.dgc.aa.msg;

import com.tc.net.GroupID;
import com.tc.net.groups.AbstractGroupMessage;
import com.tc.net.groups.MessageID;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.util.ObjectIDSet;

/**
 * A request or a response of one DGC phase between groups. Responses have odd types, except the
 * current-garbage-count response (14) and the retry response (18).
 */
public class AADGCMessage extends AbstractGroupMessage {

  /**
   * Each request and its response pair up as n and n+1, up to DELETE_RESPONSE. The values are also
   * indexes into TYPE_NAMES, so a new type needs a name at the same position.
   */
  public static final int           INIT_REQUEST            = 0;
  public static final int           INIT_RESPONSE           = 1;
  public static final int           COLLECT_REQUEST         = 2;
  public static final int           COLLECT_RESPONSE        = 3;
  public static final int           RESCUE1_REQUEST         = 4;
  public static final int           RESCUE1_RESPONSE        = 5;
  public static final int           PAUSE_REQUEST           = 6;
  public static final int           PAUSE_RESPONSE          = 7;
  public static final int           RESCUE2_REQUEST         = 8;
  public static final int           RESCUE2_RESPONSE        = 9;
  public static final int           DELETE_REQUEST          = 10;
  public static final int           DELETE_RESPONSE         = 11;
  public static final int           CANCEL_CYCLE            = 12;
  public static final int           GARBAGE_COUNT_REQUEST   = 13;
  public static final int           GARBAGE_COUNT_RESPONSE  = 14;
  public static final int           FAILED_RESPONSE         = 15;
  public static final int           OBJECT_COLLECT_REQUEST  = 16;
  public static final int           DGC_DISABLED_RESPONSE   = 17;
  public static final int           RETRY_RESPONSE          = 18;

  /**
   * The order must match the type values. For example, index 7 must be PAUSE_RESPONSE.
   */
  private static final String[]     TYPE_NAMES              = { "INIT_REQUEST", "INIT_RESPONSE", "COLLECT_REQUEST",
      "COLLECT_RESPONSE", "RESCUE1_REQUEST", "RESCUE1_RESPONSE", "PAUSE_REQUEST", "PAUSE_RESPONSE", "RESCUE2_REQUEST",
      "RESCUE2_RESPONSE", "DELETE_REQUEST", "DELETE_RESPONSE", "CANCEL_CYCLE", "GARBAGE_COUNT_REQUEST",
      "GARBAGE_COUNT_RESPONSE", "FAILED_RESPONSE", "OBJECT_COLLECT_REQUEST", "DGC_DISABLED_RESPONSE", "RETRY_RESPONSE" };

  private final int                 type;
  private final GroupID             groupFrom;
  private final GarbageCollectionID gcID;
  private final boolean             inlineCleanup;
  /**
   * The candidate count sent back by the init and garbage-count responses. The factory sets it to
   * 0 on every other type.
   */
  private final int                 currentGCCandidates;
  private final String              reason;
  /**
   * Set only on OBJECT_COLLECT_REQUEST by the factory, and null on every other type.
   */
  private final ObjectIDSet         objectIDs;

  AADGCMessage(int type, GroupID groupFrom, GarbageCollectionID gcID, MessageID requestID, boolean inlineCleanup,
               int currentGCCandidates, String reason, ObjectIDSet objectIDs) {
    super(requestID);
    this.type = type;
    this.groupFrom = groupFrom;
    this.gcID = gcID;
    this.inlineCleanup = inlineCleanup;
    this.currentGCCandidates = currentGCCandidates;
    this.reason = reason;
    this.objectIDs = objectIDs;
  }

  public static String getTypeString(int type) {
    // Out-of-range types such as -1 or 19 give "UNKNOWN(n)" instead of throwing.
    return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "UNKNOWN(" + type + ")";
  }

  public int getType() {
    return type;
  }

  public String getTypeString() {
    return getTypeString(type);
  }

  public GroupID getGroupFrom() {
    return groupFrom;
  }

  public GarbageCollectionID getGarbageCollectionID() {
    return gcID;
  }

  public boolean isInlineCleanup() {
    return inlineCleanup;
  }

  public int getCurrentGCCandidates() {
    return currentGCCandidates;
  }

  public ObjectIDSet getObjectIDs() {
    return objectIDs;
  }

  @Override
  public String toString() {
    // The reason is printed only when it is set, as on failed, retry and DGC-disabled responses.
    return "AADGCMessage[" + getTypeString() + " " + gcID + " from " + groupFrom
           + (reason == null ? "" : " : " + reason) + "]";
  }
}
