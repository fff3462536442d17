// Stand-in for the host's result of a DGC cycle: the ids to delete.
package com.tc.objectserver.context;

import com.tc.object.ObjectID;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;

import java.util.SortedSet;

public class DGCResultContext {

  private final SortedSet<ObjectID> garbage;

  public DGCResultContext(SortedSet<ObjectID> garbage, GarbageCollectionInfo gcInfo) {
    this.garbage = garbage;
  }

  public SortedSet<ObjectID> getGarbageIDs() {
    return garbage;
  }
}
