/*
 * Adds two calls to plain object requests: one registers a batch's new object ids, and one counts
 * the lookups held back for them.
 */
package com.tc.objectserver.impl;

import com.tc.object.ObjectID;
import com.tc.object.tx.ServerTransactionID;

import java.util.Set;

/**
 * Object request manager of an active-active server: lookups of objects that incoming transactions are
 * still creating are held back until those transactions are applied.
 */
public interface AAObjectRequestManager {

  void notifyIncomingNewObjects(Set<ServerTransactionID> txnIDs, Set<ObjectID> newObjectIDs);

  int getTotalHeldupObjectLookupCount();

}
