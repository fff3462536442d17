// Stand-in for the host's publisher of DGC cycle events: hands each event to every listener.
package com.tc.objectserver.dgc.impl;

import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollectionInfoPublisher;
import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;
import com.tc.util.ObjectIDSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GarbageCollectionInfoPublisherImpl implements GarbageCollectionInfoPublisher {

  private final List<GarbageCollectorEventListener> listeners = new CopyOnWriteArrayList<GarbageCollectorEventListener>();

  public void addListener(GarbageCollectorEventListener listener) {
    listeners.add(listener);
  }

  public void removeListener(GarbageCollectorEventListener listener) {
    listeners.remove(listener);
  }

  public void fireGCStartEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorStart(info);
  }

  public void fireGCMarkEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorMark(info);
  }

  public void fireGCMarkResultsEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorMarkResults(info);
  }

  public void fireGCRescue1CompleteEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorRescue1Complete(info);
  }

  public void fireGCPausingEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorPausing(info);
  }

  public void fireGCPausedEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorPaused(info);
  }

  public void fireGCRescue2StartEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorRescue2Start(info);
  }

  public void fireGCMarkCompleteEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorMarkComplete(info);
  }

  public void fireGCCycleCompletedEvent(GarbageCollectionInfo info, ObjectIDSet toDelete) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorCycleCompleted(info, toDelete);
  }

  public void fireGCCompletedEvent(GarbageCollectionInfo info) {
    for (GarbageCollectorEventListener l : listeners) l.garbageCollectorCompleted(info);
  }
}
