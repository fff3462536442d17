// Stand-in for the host's object manager: keeps each object's references in memory and deletes what a finished DGC cycle hands it.
package com.tc.objectserver.impl;

import com.tc.object.ObjectID;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.context.DGCResultContext;
import com.tc.objectserver.dgc.api.GarbageCollector;
import com.tc.util.ObjectIDSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectManagerImpl implements ObjectManager {

  private final Map<ObjectID, Set<ObjectID>> objects = new ConcurrentHashMap<ObjectID, Set<ObjectID>>();
  private final Set<ObjectID>                roots   = ConcurrentHashMap.newKeySet();
  private volatile GarbageCollector          collector;

  public void setGarbageCollector(GarbageCollector collector) {
    this.collector = collector;
  }

  public void createObject(ObjectID id, ObjectID... references) {
    objects.put(id, new HashSet<ObjectID>(Arrays.asList(references)));
  }

  public void createRoot(ObjectID id, ObjectID... references) {
    createObject(id, references);
    roots.add(id);
  }

  public GarbageCollector getGarbageCollector() {
    return collector;
  }

  public ObjectIDSet getAllObjectIDs() {
    return new ObjectIDSet(objects.keySet());
  }

  public Set<ObjectID> getRootIDs() {
    return new HashSet<ObjectID>(roots);
  }

  public void waitUntilReadyToGC() {
    // nothing is checked out here, so the collector may go on at once
  }

  public int getLiveObjectCount() {
    return objects.size();
  }

  public void notifyGCComplete(DGCResultContext resultContext) {
    objects.keySet().removeAll(resultContext.getGarbageIDs());
  }

  /**
   * cacheOnly has no effect here, so every stored object's references come back, where the host's
   * manager with cacheOnly set looks only at objects in its cache.
   */
  public Set<ObjectID> getObjectReferencesFrom(ObjectID id, boolean cacheOnly) {
    Set<ObjectID> refs = objects.get(id);
    return refs == null ? Collections.<ObjectID> emptySet() : new HashSet<ObjectID>(refs);
  }
}
