// Stand-in for the host's object manager.
package com.tc.objectserver.api;

import com.tc.object.ObjectID;
import com.tc.objectserver.context.DGCResultContext;
import com.tc.objectserver.dgc.api.GarbageCollector;
import com.tc.util.ObjectIDSet;

import java.util.Set;

public interface ObjectManager {

  GarbageCollector getGarbageCollector();

  ObjectIDSet getAllObjectIDs();

  Set<ObjectID> getRootIDs();

  void waitUntilReadyToGC();

  int getLiveObjectCount();

  void notifyGCComplete(DGCResultContext resultContext);

  Set<ObjectID> getObjectReferencesFrom(ObjectID id, boolean cacheOnly);
}
