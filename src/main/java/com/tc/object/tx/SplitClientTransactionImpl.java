/*
 * Presents one server group's share of a larger client transaction. The constructor takes the
 * object IDs, notifies and high water marks chosen for this group, and copies out only the change
 * buffers for those IDs. Getters either read this group's share, filter the original transaction
 * (DMI descriptors, new roots) or pass through to it (locks, type, references). Methods that would
 * record new changes throw UnsupportedOperationException. Only three things can still change: the
 * transaction ID and the sequence ID, each settable exactly once, and the completion listener
 * list.
 */
package com.tc.object.tx;

import com.tc.net.GroupID;
import com.tc.object.ObjectID;
import com.tc.object.TCObject;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.object.metadata.MetaDataDescriptorInternal;
import com.tc.util.Assert;
import com.tc.util.SequenceID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplitClientTransactionImpl implements ClientGroupTransaction {

  /**
   * The whole unsplit transaction; lock, type, reference and null-ness queries are answered from
   * it.
   */
  private final ClientTransaction             orgTxn;
  private final GroupID                       coordinator;
  private final GroupID                       gid;
  private final Set                           oids;
  /**
   * Fixed at construction; when true, this group also carries the original transaction's new
   * roots.
   */
  private final boolean                       isCoordinator;
  private final long[]                        highWaterMarks;
  private final Map                           changes;
  private final List                          notifiesList;
  /**
   * Both IDs start as NULL_ID and each setter accepts exactly one non-null value after that.
   */
  private SequenceID                          seqID                          = SequenceID.NULL_ID;
  private TransactionID                       transactionID                  = TransactionID.NULL_ID;
  /**
   * Stays null until the first listener is added, so splits that never get a listener do not
   * allocate a list.
   */
  private ArrayList                           txnCompleteListener;
  private final Set<ObjectID>                 ignoreObjectIDsForBroadcast;

  public SplitClientTransactionImpl(ClientTransaction txn, GroupID coordinator, GroupID gid, Set oids,
                                    List<Notify> notifiesList, long[] highWaterMarks,
                                    Set<ObjectID> ignoreObjectIDsForBroadcast) {
    this.orgTxn = txn;
    this.coordinator = coordinator;
    this.gid = gid;
    this.oids = oids;
    this.highWaterMarks = highWaterMarks;
    this.isCoordinator = coordinator.equals(gid);
    // The change map is built here once, so object IDs added to the original transaction
    // afterwards are not reflected. The buffer objects themselves are the same ones the original
    // holds.
    this.changes = getMyChanges(oids, txn);
    this.notifiesList = notifiesList;
    this.ignoreObjectIDsForBroadcast = ignoreObjectIDsForBroadcast;
  }

  /**
   * Every ID in myOids must already have a buffer in the original transaction, or an
   * AssertionError is thrown. An empty ID set gives an empty map.
   */
  private static Map getMyChanges(Set myOids, final ClientTransaction txn) {
    final Map myChanges = new HashMap();
    final Map allChanges = txn.getChangeBuffers();
    for (Iterator i = myOids.iterator(); i.hasNext();) {
      ObjectID oid = (ObjectID) i.next();
      Object changeBuffer = allChanges.get(oid);
      if (changeBuffer == null) { throw new AssertionError("Change Buffer not found for : " + oid); }
      myChanges.put(oid, changeBuffer);
    }
    return myChanges;
  }

  @Override
  public void addDmiDescriptor(DmiDescriptor dd) {
    // Mutating calls are refused: the split's contents are settled when it is built.
    throw new UnsupportedOperationException();
  }

  @Override
  public void addMetaDataDescriptor(TCObject tco, MetaDataDescriptorInternal md) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addNotify(Notify notify) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void arrayChanged(TCObject source, int startPos, Object array, int length) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void createObject(TCObject source) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void createRoot(String name, ObjectID rootID) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void fieldChanged(TCObject source, String classname, String fieldname, Object newValue, int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void literalValueChanged(TCObject source, Object newValue, Object oldValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void logicalInvoke(TCObject source, int method, Object[] parameters, String methodName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setAlreadyCommitted() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setTransactionContext(TransactionContext transactionContext) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setTransactionID(TransactionID tid) {
    // The already-set check runs first, so a second call fails even if its argument is valid.
    if (!transactionID.isNull()) { throw new AssertionError("Attempt to set Txn id more than once : " + transactionID
                                                            + " : " + tid); }
    if (tid == null || tid.isNull()) { throw new AssertionError("Attempt to set Transaction id to null: " + tid); }
    this.transactionID = tid;
  }

  @Override
  public List getAllLockIDs() {
    return orgTxn.getAllLockIDs();
  }

  @Override
  public Map getChangeBuffers() {
    return changes;
  }

  @Override
  public List getDmiDescriptors() {
    List dmis = null;
    for (DmiDescriptor dmi : (List<DmiDescriptor>) orgTxn.getDmiDescriptors()) {
      // Keeps only descriptors whose receiver is in this group; e.g. with gid.toInt() equal to 2,
      // only DMIs whose receiver reports group 2 are returned.
      if (gid.toInt() == dmi.getReceiverId().getGroupID()) {
        if (dmis == null) {
          dmis = new ArrayList();
        }
        dmis.add(dmi);
      }
    }
    // The list is created lazily, so when nothing matches the shared immutable empty list is
    // returned instead.
    if (dmis == null) { return Collections.EMPTY_LIST; }
    return dmis;
  }

  @Override
  public TxnType getEffectiveType() {
    return orgTxn.getEffectiveType();
  }

  @Override
  public LockID getLockID() {
    return orgTxn.getLockID();
  }

  @Override
  public TxnType getLockType() {
    return orgTxn.getLockType();
  }

  @Override
  public Map getNewRoots() {
    // Non-coordinator groups report no roots, so each new root appears in exactly one split: the
    // coordinator's.
    return isCoordinator ? orgTxn.getNewRoots() : Collections.EMPTY_MAP;
  }

  @Override
  public List getNotifies() {
    return notifiesList;
  }

  @Override
  public int getNotifiesCount() {
    return getNotifies().size();
  }

  @Override
  public Collection getReferencesOfObjectsInTxn() {
    return orgTxn.getReferencesOfObjectsInTxn();
  }

  @Override
  public void setSequenceID(SequenceID sequenceID) {
    if (!seqID.isNull()) { throw new AssertionError("Attempt to set sequence id more than once."); }
    if (sequenceID == null || sequenceID.isNull()) { throw new AssertionError(
                                                                              "Attempt to set sequence id to null: "
                                                                                  + sequenceID); }
    seqID = sequenceID;
  }

  @Override
  public SequenceID getSequenceID() {
    // setSequenceID must have been called first; reading an unset sequence ID fails this
    // assertion.
    Assert.assertFalse(seqID.isNull());
    return seqID;
  }

  @Override
  public TransactionID getTransactionID() {
    return transactionID;
  }

  @Override
  public boolean hasChanges() {
    // For a non-coordinator split, getNewRoots is empty, so the result depends only on whether it
    // was given any object IDs.
    return !(oids.isEmpty() && getNewRoots().isEmpty());
  }

  @Override
  public boolean hasChangesOrNotifies() {
    return hasChanges() || getNotifiesCount() > 0;
  }

  @Override
  public boolean isConcurrent() {
    return orgTxn.isConcurrent();
  }

  @Override
  public boolean isNull() {
    return orgTxn.isNull();
  }

  @Override
  public long[] getHighWaterMarkForGroups() {
    return this.highWaterMarks;
  }

  @Override
  public void addTransactionCompleteListener(TransactionCompleteListener l) {
    if (txnCompleteListener == null) txnCompleteListener = new ArrayList(1);
    txnCompleteListener.add(l);
  }

  @Override
  public List getTransactionCompleteListeners() {
    // Returns the live internal list once a listener has been added.
    return txnCompleteListener == null ? Collections.EMPTY_LIST : txnCompleteListener;
  }

  @Override
  public String toString() {
    return "SplitClientTransactionImpl [ Gid : " + gid + " Coordinator : " + coordinator + " Oids in Txn : "
           + oids.size() + " Org Txn : " + orgTxn + " ]";
  }

  @Override
  public void ignoreBroadcastFor(ObjectID objectID) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<ObjectID> getIgnoredBroadcastObjectIDs() {
    return ignoreObjectIDsForBroadcast;
  }

}
