/*
 * Serves as the garbage-collector front end for distributed DGC. Reference changes go to a change
 * collector, cluster membership events and GC requests go to the mark-and-sweep algorithm, and
 * completed results go to the object manager. start() attaches the operator event publisher and
 * starts the lifecycle state supplied through setState only on the coordinator group; other groups
 * only mark themselves started. doGC refuses young-generation requests and does nothing before
 * start() has run.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.NodeID;
import com.tc.net.groups.GroupEventsListener;
import com.tc.object.ObjectID;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.context.DGCResultContext;
import com.tc.objectserver.dgc.api.GarbageCollectionInfoPublisher;
import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;
import com.tc.objectserver.dgc.impl.AbstractGarbageCollector;
import com.tc.objectserver.dgc.impl.ChangeCollector;
import com.tc.objectserver.dgc.impl.DGCOperatorEventPublisher;
import com.tc.util.concurrent.LifeCycleState;

import java.util.Collection;

public class AAMarkAndSweepGarbageCollector extends AbstractGarbageCollector implements GroupEventsListener {
  static final TCLogger                logger       = TCLogging.getLogger(AAMarkAndSweepGarbageCollector.class);

  /**
   * Holds NULL_LIFECYCLE_STATE until setState supplies the real state; volatile so a value set on
   * one thread is seen by the threads that call start and stop.
   */
  private volatile LifeCycleState      gcState      = NULL_LIFECYCLE_STATE;
  private volatile boolean             started      = false;
  private final GarbageCollectionInfoPublisher publisher;
  private final ChangeCollector        changeCollector;
  private final AAMarkAndSweepAlgorithm gcAlgorithm;
  private final ObjectManager          objectManager;
  private final boolean                isActiveCoordinatorGroup;

  public AAMarkAndSweepGarbageCollector(final ObjectManager objectMgr, final AAMarkAndSweepAlgorithm gcAlgorithm, final GarbageCollectionInfoPublisher publisher, boolean isActiveCoordinatorGroup, ChangeCollector changeCollector) {
    this.objectManager = objectMgr;
    this.gcAlgorithm = gcAlgorithm;
    this.publisher = publisher;
    this.isActiveCoordinatorGroup = isActiveCoordinatorGroup;
    this.changeCollector = changeCollector;
  }

  @Override
  public void start() {
    this.started = true;
    // On the coordinator, setState must come before start, or gcState.start() acts on
    // NULL_LIFECYCLE_STATE.
    if (this.isActiveCoordinatorGroup) {
      addListener(new DGCOperatorEventPublisher());
      gcState.start();
    }
  }

  @Override
  public void setState(LifeCycleState st) {
    gcState  = st;
  }
  
  @Override
  public void stop() {
    // Cleared first so that doGC calls arriving during the stop return early.
    started = false;
    int count = 0;
    // stopAndWait runs before the count test, so stopping is tried at most 7 times, each waiting
    // up to 5000 ms: the count reaches 6 after six failures, the seventh call still runs, and then
    // the loop exits whatever its result, logging at most six warnings.
    while(!gcState.stopAndWait(5000) && count < 6) {
      count++;
      logger.warn("GC Thread did not stop");
    }
  }  

  public void addListener(final GarbageCollectorEventListener listener) {
    this.publisher.addListener(listener);
  }

  @Override
  public void changed(final ObjectID changedObject, final ObjectID oldReference, final ObjectID newReference) {
    changeCollector.changed(changedObject, oldReference, newReference);
  }

  @Override
  public void deleteGarbage(final DGCResultContext resultContext) {
    // The object manager is told first, then the listeners are told through notifyGCComplete.
    this.objectManager.notifyGCComplete(resultContext);
    notifyGCComplete();
  }

  @Override
  public void doGC(final GCType type) {
    // Thrown instead of returned so that a young-generation request fails loudly, even before
    // start.
    if (GCType.YOUNG_GEN_GC.equals(type)) { throw new AssertionError(
                                                                     "Young Gen DGC is not supported by this collector : "
                                                                         + this.getClass().getName()); }
    if (!started) {
      logger.warn("DGC is not started.");
      return;
    }
    // INLINE_CLEANUP_GC passes true; every other accepted type passes false.
    this.gcAlgorithm.doGC(GCType.INLINE_CLEANUP_GC.equals(type));
  }

  public boolean isStarted() {
    return this.started;
  }

  @Override
  public void notifyNewObjectInitalized(final ObjectID id) {
    // nop
  }

  @Override
  public void notifyObjectCreated(final ObjectID id) {
    // nop
  }

  @Override
  public void notifyObjectsEvicted(final Collection evicted) {
    // nop
  }

  /**
   * Membership changes are passed straight to the algorithm, which tracks the cluster's nodes.
   */
  public void nodeJoined(NodeID nodeID) {
    gcAlgorithm.nodeJoined(nodeID);    
  }

  public void nodeLeft(NodeID nodeID) {
    gcAlgorithm.nodeLeft(nodeID);
  }
  
}
