// Stand-in for the host's base collector: the idle, running and paused states of a DGC cycle.
package com.tc.objectserver.dgc.impl;

import com.tc.objectserver.dgc.api.GarbageCollector;
import com.tc.util.concurrent.LifeCycleState;

public abstract class AbstractGarbageCollector implements GarbageCollector {

  protected static final LifeCycleState NULL_LIFECYCLE_STATE = new LifeCycleState() {
                                                               public void start() {
                                                               }

                                                               public boolean stopAndWait(long waitTime) {
                                                                 return true;
                                                               }
                                                             };

  private enum Phase {
    IDLE, RUNNING, PAUSED
  }

  private Phase phase = Phase.IDLE;

  public synchronized boolean requestGCStart() {
    if (phase != Phase.IDLE) return false;
    phase = Phase.RUNNING;
    return true;
  }

  public boolean isDisabled() {
    return false;
  }

  public synchronized void requestGCPause() {
    phase = Phase.PAUSED;
  }

  public synchronized boolean isPausingOrPaused() {
    return phase == Phase.PAUSED;
  }

  public synchronized void notifyGCComplete() {
    phase = Phase.IDLE;
  }
}
