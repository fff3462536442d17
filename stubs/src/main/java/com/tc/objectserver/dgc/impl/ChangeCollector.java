// Stand-in for the host's recorder of reference changes made during a DGC cycle.
package com.tc.objectserver.dgc.impl;

import com.tc.object.ObjectID;

import java.util.Set;

public interface ChangeCollector {

  ChangeCollector NULL_CHANGE_COLLECTOR = new ChangeCollector() {
    public void changed(ObjectID changedObject, ObjectID oldReference, ObjectID newReference) {
    }

    public Set addNewReferencesTo(Set set) {
      return set;
    }
  };

  void changed(ObjectID changedObject, ObjectID oldReference, ObjectID newReference);

  Set addNewReferencesTo(Set set);
}
