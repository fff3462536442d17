/*
 * Joins the object sync and the index sync of passive servers into one manager. The constructor
 * registers it as a listener with both state managers. Their completion events are forwarded to
 * the state sync manager, and an object-sync completion also starts the index sync unless the node
 * is already known to need none. indexesInSync holds those nodes, and removeL2 clears it along
 * with every other piece of per-node state.
 */
package com.tc.objectserver.impl;

import com.tc.l2.objectserver.L2IndexStateListener;
import com.tc.l2.objectserver.L2IndexStateManager;
import com.tc.l2.objectserver.L2ObjectStateListener;
import com.tc.l2.objectserver.L2ObjectStateManager;
import com.tc.l2.objectserver.L2PassiveSyncStateManager;
import com.tc.l2.state.StateSyncManager;
import com.tc.net.NodeID;
import com.tc.util.State;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State sync of a passive server covering both its objects and its search indexes. The index sync of
 * a passive starts once its objects are synced, unless it has no index files to copy or needs no copy:
 * then its index half is complete at once. Both completions go to the state sync manager, which
 * decides when the passive counts as synced.
 */
public class EnterpriseL2PassiveSyncStateManagerImpl implements L2PassiveSyncStateManager, L2ObjectStateListener,
    L2IndexStateListener {

  private final L2IndexStateManager  indexStateManager;
  private final L2ObjectStateManager objectStateManager;
  private final StateSyncManager     stateSyncManager;
  /**
   * Nodes whose indexes need no copy, because they were reported in sync or had zero index files.
   * A concurrent set lets the listener callbacks read and write it without a lock.
   */
  private final Set<NodeID>          indexesInSync = ConcurrentHashMap.newKeySet();

  public EnterpriseL2PassiveSyncStateManagerImpl(final L2IndexStateManager indexStateManager,
                                                 final L2ObjectStateManager objectStateManager,
                                                 final StateSyncManager stateSyncManager) {
    this.indexStateManager = indexStateManager;
    this.objectStateManager = objectStateManager;
    this.stateSyncManager = stateSyncManager;
    objectStateManager.registerForL2ObjectStateChangeEvents(this);
    indexStateManager.registerForL2IndexStateChangeEvents(this);
  }

  @Override
  public boolean addL2(final NodeID nodeID, final State state) {
    // both managers must learn of the node, so no short-circuit
    return indexStateManager.addL2(nodeID, state) & objectStateManager.addL2(nodeID, state);
  }

  @Override
  public void removeL2(final NodeID nodeID) {
    objectStateManager.removeL2(nodeID);
    indexStateManager.removeL2(nodeID);
    stateSyncManager.removeL2(nodeID);
    indexesInSync.remove(nodeID);
  }

  @Override
  public void objectSyncCompleteFor(final NodeID nodeID) {
    stateSyncManager.objectSyncComplete(nodeID);
    // A node in this set has already had its index completion reported, so no index sync is
    // started for it.
    if (!indexesInSync.contains(nodeID)) {
      indexStateManager.initiateIndexSync(nodeID);
    }
  }

  @Override
  public void indexSyncCompleteFor(final NodeID nodeID) {
    stateSyncManager.indexSyncComplete(nodeID);
  }

  @Override
  public void indexSyncStartFor(final NodeID nodeID) {
    // only the completion matters here
  }

  @Override
  public void indexFilesFor(final NodeID nodeID, final int indexFiles) {
    // Zero files means there is nothing to copy, so the node takes the same path as an in-sync
    // report; a positive count is ignored here.
    if (indexFiles == 0) {
      indexesInSyncOnNode(nodeID);
    }
  }

  @Override
  public void indexesInSyncOnNode(final NodeID nodeID) {
    // Recording the node before reporting means a later objectSyncCompleteFor for it will not
    // start an index sync.
    indexesInSync.add(nodeID);
    stateSyncManager.indexSyncComplete(nodeID);
  }
}
