// Stand-in for the host's base of DGC traversers: reads references through the object manager.
package com.tc.objectserver.dgc.impl;

import com.tc.object.ObjectID;
import com.tc.objectserver.api.ObjectManager;

import java.util.Set;

public class DGCRequestThrottler {

  protected final ObjectManager objectManager;

  public DGCRequestThrottler(ObjectManager objectManager) {
    this.objectManager = objectManager;
  }

  protected Set<ObjectID> getObjectReferencesFrom(ObjectID id, boolean cacheOnly) {
    return objectManager.getObjectReferencesFrom(id, cacheOnly);
  }
}
