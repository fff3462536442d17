/*
 * Sums the per-group delete counts of each DGC cycle across the groups. It fires the completed
 * event once the number of reports reaches the group count.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.net.OrderedGroupIDs;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.impl.GarbageCollectionInfoPublisherImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes the events of DGC cycles that run across all groups. A cycle is completed once every
 * group has reported its deletes; the completed event carries the total.
 */
public class AAGarbageCollectionInfoPublisherImpl extends GarbageCollectionInfoPublisherImpl {

  private final OrderedGroupIDs                                 orderedGroupIDs;
  /**
   * Running totals per cycle. An entry exists only between a cycle's first report and its last.
   */
  private final Map<GarbageCollectionID, GarbageCollectionInfo> deleting = new HashMap<GarbageCollectionID, GarbageCollectionInfo>();
  /**
   * Reports counted so far per cycle. It counts calls, not distinct groups, so a repeated report
   * from one group counts again.
   */
  private final Map<GarbageCollectionID, Integer>               reported = new HashMap<GarbageCollectionID, Integer>();

  public AAGarbageCollectionInfoPublisherImpl(OrderedGroupIDs orderedGroupIDs) {
    this.orderedGroupIDs = orderedGroupIDs;
  }

  public void deleteCompleted(GarbageCollectionID id, long deletedCount) {
    GarbageCollectionInfo total;
    synchronized (this) {
      total = deleting.get(id);
      if (total == null) {
        total = new GarbageCollectionInfo(id);
        deleting.put(id, total);
      }
      total.setActualGarbageCount(total.getActualGarbageCount() + deletedCount);
      Integer count = reported.get(id);
      int groups = count == null ? 1 : count + 1;
      // With three groups, the first two reports store 1 and 2 and return. The third reaches 3,
      // clears both maps and fires. With one group, the first report fires at once.
      if (groups < orderedGroupIDs.length()) {
        reported.put(id, groups);
        return;
      }
      deleting.remove(id);
      reported.remove(id);
    }
    // Fired outside the lock, so listeners run without holding this publisher.
    fireGCCompletedEvent(total);
  }
}
