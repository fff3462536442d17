/*
 * Carries a cycle id and a deleted-object count to the cycle's requester.
 * DeleteCompleteMessagePublisher fills the count from the size of the deleted id set.
 */
package com.tc.objectserver.dgc.aa.msg;

import com.tc.net.groups.AbstractGroupMessage;
import com.tc.objectserver.core.impl.GarbageCollectionID;

/**
 * Tells the group that coordinates a DGC cycle how many objects one group deleted in it.
 */
public class DeleteCompleteMessage extends AbstractGroupMessage {

  private final GarbageCollectionID gcID;
  /**
   * Declared as a long, although the publisher fills it from an int set size.
   */
  private final long                deletedCount;

  public DeleteCompleteMessage(GarbageCollectionID gcID, long deletedCount) {
    this.gcID = gcID;
    this.deletedCount = deletedCount;
  }

  public GarbageCollectionID getGarbageCollectionID() {
    return gcID;
  }

  public long getDeletedCount() {
    return deletedCount;
  }
}
