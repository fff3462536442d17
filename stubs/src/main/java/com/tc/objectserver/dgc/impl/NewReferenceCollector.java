// Stand-in for the host's recorder of the references newly set during a DGC cycle.
package com.tc.objectserver.dgc.impl;

import com.tc.object.ObjectID;

import java.util.HashSet;
import java.util.Set;

public class NewReferenceCollector implements ChangeCollector {

  private final Set<ObjectID> newReferences = new HashSet<ObjectID>();

  public synchronized void changed(ObjectID changedObject, ObjectID oldReference, ObjectID newReference) {
    if (newReference != null && !newReference.isNull()) newReferences.add(newReference);
  }

  public synchronized Set addNewReferencesTo(Set set) {
    set.addAll(newReferences);
    return set;
  }
}
