/*
 * Tracks in-flight object creation from incoming transaction batches and gates lookups on it.
 * notifyIncomingNewObjects maps each transaction id of a batch to one shared batch record and
 * marks that batch's ids pending. Each transactionApplied call takes one id off its batch; when a
 * batch has none left, its ids are cleared and held lookups are released to the lookup sink. All
 * three collections are guarded by this object's lock, while direct calls to the delegate happen
 * outside it.
 */
package com.tc.objectserver.impl;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.net.GroupID;
import com.tc.object.ObjectID;
import com.tc.object.ObjectRequestServerContext;
import com.tc.object.tx.ServerTransactionID;
import com.tc.objectserver.api.ObjectRequestManager;
import com.tc.objectserver.context.AAObjectRequestLookupContext;
import com.tc.objectserver.tx.ServerTransactionListener;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.tc.util.ObjectIDSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objects announced by notifyIncomingNewObjects are pending until every transaction of the batch that
 * announced them is applied. A lookup asking for a pending object is held; once none of its objects is
 * pending it goes through the lookup stage to the plain object request manager. Other lookups go there
 * at once.
 */
public class AAObjectRequestManagerImpl implements AAObjectRequestManager, ObjectRequestManager,
    ServerTransactionListener, PostInit, PrettyPrintable {

  private final GroupID                                 thisGroupID;
  private final ObjectRequestManagerImpl                delegate;
  private final Sink                                    lookupSink;
  /**
   * Several keys point at the same IncomingBatch, one key per transaction of that batch.
   */
  private final Map<ServerTransactionID, IncomingBatch> batches        = new HashMap<ServerTransactionID, IncomingBatch>();
  private final Set<ObjectID>                           pendingObjects = new HashSet<ObjectID>();
  private final List<ObjectRequestServerContext>        heldLookups    = new LinkedList<ObjectRequestServerContext>();

  public AAObjectRequestManagerImpl(GroupID thisGroupID, ObjectRequestManagerImpl delegate, Sink lookupSink) {
    this.thisGroupID = thisGroupID;
    this.delegate = delegate;
    this.lookupSink = lookupSink;
  }

  /**
   * Nothing to look up: the restart wrapper registers this manager for transaction events.
   */
  public void initializeContext(ConfigurationContext context) {
  }

  public synchronized void notifyIncomingNewObjects(Set<ServerTransactionID> txnIDs, Set<ObjectID> newObjectIDs) {
    // An empty transaction set or an empty object set records nothing, so such a batch never holds
    // a lookup.
    if (txnIDs.isEmpty() || newObjectIDs.isEmpty()) { return; }
    IncomingBatch batch = new IncomingBatch(txnIDs, newObjectIDs);
    for (ServerTransactionID txnID : txnIDs) {
      batches.put(txnID, batch);
    }
    pendingObjects.addAll(newObjectIDs);
  }

  public void requestObjects(ObjectRequestServerContext requestContext) {
    // The check and the add share the lock with transactionApplied. A lookup therefore cannot be
    // held after its objects have already been released.
    synchronized (this) {
      if (isPending(requestContext.getRequestedObjectIDs())) {
        heldLookups.add(requestContext);
        return;
      }
    }
    // Lookups with nothing pending go to the delegate outside the lock, on the caller's thread.
    delegate.requestObjects(requestContext);
  }

  public synchronized void transactionApplied(ServerTransactionID stxID, ObjectIDSet newObjectsCreated) {
    IncomingBatch batch = batches.remove(stxID);
    // Transactions never announced, or already applied, are ignored.
    if (batch == null) { return; }
    batch.unapplied.remove(stxID);
    // Example: a batch of t1 and t2 stays pending after t1 is applied and is released only when t2
    // is applied.
    if (!batch.unapplied.isEmpty()) { return; }
    pendingObjects.removeAll(batch.newObjectIDs);
    // Every held lookup is checked again, because another batch may still hold one of its ids;
    // such lookups stay held.
    for (Iterator<ObjectRequestServerContext> i = heldLookups.iterator(); i.hasNext();) {
      ObjectRequestServerContext lookup = i.next();
      if (!isPending(lookup.getRequestedObjectIDs())) {
        i.remove();
        // Released lookups go through the stage instead of calling the delegate here, so no lookup
        // work runs under this lock.
        lookupSink.add(new AAObjectRequestLookupContext(delegate, lookup));
      }
    }
  }

  /**
   * The caller must hold this object's lock.
   */
  private boolean isPending(Set<ObjectID> ids) {
    for (ObjectID id : ids) {
      if (pendingObjects.contains(id)) { return true; }
    }
    return false;
  }

  public synchronized int getTotalHeldupObjectLookupCount() {
    return heldLookups.size();
  }

  public synchronized PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.print(getClass().getName() + " " + thisGroupID).flush();
    out.indent().print("Pending new objects : " + pendingObjects.size() + " Held lookups : " + heldLookups.size())
        .flush();
    return out;
  }

  private static final class IncomingBatch {
    private final Set<ServerTransactionID> unapplied;
    private final Set<ObjectID>            newObjectIDs;

    IncomingBatch(Set<ServerTransactionID> txnIDs, Set<ObjectID> newObjectIDs) {
      // Copies the sets, so removing applied transactions never changes the caller's sets.
      this.unapplied = new HashSet<ServerTransactionID>(txnIDs);
      this.newObjectIDs = new HashSet<ObjectID>(newObjectIDs);
    }
  }

}
