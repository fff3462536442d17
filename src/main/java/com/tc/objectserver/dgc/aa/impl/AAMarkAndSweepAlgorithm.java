/*
 * Drives a DGC cycle across the groups through the remote manager, phase by phase, filling a
 * GarbageCollectionInfo and firing publisher events after each phase. The running cycle's id is
 * kept in a volatile field so that membership callbacks on other threads can cancel it. Membership
 * changes also refresh the cluster-connected flag.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.NodeID;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.objectserver.dgc.aa.api.RemoteGarbageCollectorManager;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollectionInfoPublisher;
import com.tc.util.sequence.DGCSequenceProvider;

import java.util.UUID;

/**
 * Runs one DGC cycle over all groups: init, collect, rescue1, pause, rescue2, delete. A failed
 * phase cancels the cycle everywhere. Group events keep the cluster-connected flag current, and a
 * group leaving cancels the running cycle.
 */
public class AAMarkAndSweepAlgorithm {

  private static final TCLogger                logger    = TCLogging.getLogger(AAMarkAndSweepAlgorithm.class);

  private final RemoteGarbageCollectorManager  remoteGCManager;
  private final GarbageCollectionInfoPublisher publisher;
  private final DGCSequenceProvider            sequenceProvider;
  /**
   * Random for each instance and paired with the sequence number, so ids made by different
   * instances differ even when their sequence numbers are equal.
   */
  private final String                         uuid      = UUID.randomUUID().toString();
  /**
   * NULL_ID whenever no cycle is running; only doGC writes it.
   */
  private volatile GarbageCollectionID         currentID = GarbageCollectionID.NULL_ID;

  public AAMarkAndSweepAlgorithm(RemoteGarbageCollectorManager remoteGCManager,
                                 GarbageCollectionInfoPublisher publisher, DGCSequenceProvider sequenceProvider) {
    this.remoteGCManager = remoteGCManager;
    this.publisher = publisher;
    this.sequenceProvider = sequenceProvider;
  }

  public void doGC(boolean inlineCleanup) {
    GarbageCollectionID id = new GarbageCollectionID(sequenceProvider.getNextId(), uuid);
    GarbageCollectionInfo info = new GarbageCollectionInfo(id);
    // Set before the first phase, so a node leaving during init already cancels this cycle.
    currentID = id;
    try {
      long start = System.currentTimeMillis();
      info.setStartTime(start);
      info.setBeginObjectCount(remoteGCManager.init(id, inlineCleanup));
      publisher.fireGCStartEvent(info);
      publisher.fireGCMarkEvent(info);
      info.setPreRescueCount(remoteGCManager.collect(id));
      publisher.fireGCMarkResultsEvent(info);
      info.setRescue1Count(remoteGCManager.rescue1(id));
      // The mark stage time covers init through rescue1. The total time, set after delete, covers
      // every phase.
      info.setMarkStageTime(System.currentTimeMillis() - start);
      publisher.fireGCRescue1CompleteEvent(info);
      publisher.fireGCPausingEvent(info);
      remoteGCManager.pause(id);
      publisher.fireGCPausedEvent(info);
      publisher.fireGCRescue2StartEvent(info);
      info.setCandidateGarbageCount(remoteGCManager.rescue2(id));
      publisher.fireGCMarkCompleteEvent(info);
      remoteGCManager.deleteGarbage(id);
      info.setTotalMarkCycleTime(System.currentTimeMillis() - start);
    } catch (AADGCFailedException e) {
      logger.warn("DGC cycle " + id + " canceled : " + e.getMessage());
      remoteGCManager.cancelCycle(id);
      remoteGCManager.notifyCancel(id);
    } finally {
      // Reset on every exit, so a later nodeLeft never cancels a finished cycle.
      currentID = GarbageCollectionID.NULL_ID;
    }
  }

  public void nodeJoined(NodeID nodeID) {
    updateClusterConnected();
  }

  public void nodeLeft(NodeID nodeID) {
    updateClusterConnected();
    // Read once, so the null check and the cancel use the same id even if doGC resets the field in
    // between.
    GarbageCollectionID id = currentID;
    if (!id.isNull()) {
      logger.info("DGC: " + nodeID + " left, canceling " + id);
      remoteGCManager.cancelCycle(id);
    }
  }

  private void updateClusterConnected() {
    boolean allUp = remoteGCManager.isAllActiveServersUp();
    remoteGCManager.setClusterConnected(allUp);
    // Inline cleanup starts only when every active server is up.
    if (allUp) {
      remoteGCManager.startInlineDGCCleanupIfRequired();
    }
  }
}
