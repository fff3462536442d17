/*
 * Runs as a one-shot garbage collector listener for one requesting group. When a local cycle
 * completes, it removes itself from the publisher it is registered with and sends one
 * DeleteCompleteMessage through the broadcaster.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.groups.GroupException;
import com.tc.objectserver.dgc.aa.msg.DeleteCompleteMessage;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollectionInfoPublisher;
import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;
import com.tc.util.ObjectIDSet;

/**
 * Once this group's cycle has deleted its garbage, tells the requesting group how much, then stops
 * listening.
 */
public class DeleteCompleteMessagePublisher implements GarbageCollectorEventListener {

  private static final TCLogger                logger = TCLogging.getLogger(DeleteCompleteMessagePublisher.class);

  private final GroupID                        requester;
  private final AADGCMessageBroadcaster        aaBroadcaster;
  private final GarbageCollectionInfoPublisher gcPublisher;

  public DeleteCompleteMessagePublisher(GroupID requester, AADGCMessageBroadcaster aaBroadcaster,
                                        GarbageCollectionInfoPublisher gcPublisher) {
    this.requester = requester;
    this.aaBroadcaster = aaBroadcaster;
    this.gcPublisher = gcPublisher;
  }

  @Override
  public void garbageCollectorCycleCompleted(GarbageCollectionInfo info, ObjectIDSet toDelete) {
    // Unregistering comes before the send. A failed send therefore still leaves this listener off
    // the publisher, so it reports at most one cycle.
    gcPublisher.removeListener(this);
    try {
      // The count is the size of the set handed to this callback, widened from int to the
      // message's long. For example, three ids give 3.
      aaBroadcaster.sendTo(requester, new DeleteCompleteMessage(info.getGarbageCollectionID(), toDelete.size()));
    } catch (GroupException e) {
      // A failed send is only logged. The requester gets no count for this cycle, and nothing here
      // retries the send.
      logger.warn("Could not report the deletes of " + info.getGarbageCollectionID() + " to " + requester, e);
    }
  }
}
