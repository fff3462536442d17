/*
 * The constructor subscribes the wrapped manager to the transaction manager, so transactionApplied
 * reaches it with no further wiring. The three public methods forward their calls unchanged.
 */
package com.tc.objectserver.impl;

import com.tc.object.ObjectID;
import com.tc.object.ObjectRequestServerContext;
import com.tc.object.tx.ServerTransactionID;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.api.ObjectRequestManager;
import com.tc.objectserver.tx.ServerTransactionManager;

import java.util.Set;

/**
 * The object request manager the server is given in active-active mode. It registers the AA object request
 * manager for transaction events and passes every call on to it, so the transaction filter can reach that
 * one through the context.
 */
public class AAObjectRequestManagerRestartImpl implements ObjectRequestManager, AAObjectRequestManager {

  private final AAObjectRequestManagerImpl delegate;

  public AAObjectRequestManagerRestartImpl(ObjectManager objectManager, ServerTransactionManager transactionManager,
                                           AAObjectRequestManagerImpl delegate) {
    this.delegate = delegate;
    // Registration happens on construction, so each instance built adds the wrapped manager as a
    // listener once.
    transactionManager.addTransactionListener(delegate);
  }

  public void requestObjects(ObjectRequestServerContext requestContext) {
    delegate.requestObjects(requestContext);
  }

  public void notifyIncomingNewObjects(Set<ServerTransactionID> txnIDs, Set<ObjectID> newObjectIDs) {
    delegate.notifyIncomingNewObjects(txnIDs, newObjectIDs);
  }

  public int getTotalHeldupObjectLookupCount() {
    return delegate.getTotalHeldupObjectLookupCount();
  }

}
