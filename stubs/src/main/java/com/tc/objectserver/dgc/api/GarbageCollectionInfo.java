// Stand-in for the host's figures of one DGC cycle.
package com.tc.objectserver.dgc.api;

import com.tc.objectserver.core.impl.GarbageCollectionID;

public class GarbageCollectionInfo {

  private final GarbageCollectionID id;
  private long                      startTime;
  private long                      beginObjectCount;
  private long                      preRescueCount;
  private long                      rescue1Count;
  private long                      markStageTime;
  private long                      rescue1Time;
  private long                      candidateGarbageCount;
  private long                      rescue2Time;
  private long                      pausedStageTime;
  private long                      actualGarbageCount;
  private long                      totalMarkCycleTime;
  private long                      endObjectCount;

  public GarbageCollectionInfo(GarbageCollectionID id) {
    this.id = id;
  }

  public GarbageCollectionID getGarbageCollectionID() {
    return id;
  }

  public void setStartTime(long v) {
    startTime = v;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setBeginObjectCount(long v) {
    beginObjectCount = v;
  }

  public void setPreRescueCount(long v) {
    preRescueCount = v;
  }

  public void setRescue1Count(long v) {
    rescue1Count = v;
  }

  public void setMarkStageTime(long v) {
    markStageTime = v;
  }

  public void setRescue1Time(long v) {
    rescue1Time = v;
  }

  public void setCandidateGarbageCount(long v) {
    candidateGarbageCount = v;
  }

  public void setRescue2Time(long v) {
    rescue2Time = v;
  }

  public void setPausedStageTime(long v) {
    pausedStageTime = v;
  }

  public void setActualGarbageCount(long v) {
    actualGarbageCount = v;
  }

  public long getActualGarbageCount() {
    return actualGarbageCount;
  }

  public void setTotalMarkCycleTime(long v) {
    totalMarkCycleTime = v;
  }

  public void setEndObjectCount(long v) {
    endObjectCount = v;
  }

  @Override
  public String toString() {
    return "GarbageCollectionInfo[" + id + " begin=" + beginObjectCount + " preRescue=" + preRescueCount
           + " rescue1=" + rescue1Count + " candidates=" + candidateGarbageCount + " deleted=" + actualGarbageCount
           + " end=" + endObjectCount + " markStage=" + markStageTime + "ms rescue1=" + rescue1Time + "ms rescue2="
           + rescue2Time + "ms paused=" + pausedStageTime + "ms total=" + totalMarkCycleTime + "ms]";
  }
}
