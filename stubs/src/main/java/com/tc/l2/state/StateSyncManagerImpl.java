// Stand-in for the host's record of the passives' state sync: on the active, a passive counts as synced once its SyncValue, made by the subclass, holds all acks.
package com.tc.l2.state;

import com.tc.net.NodeID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StateSyncManagerImpl implements StateSyncManager {

  private final Map<NodeID, SyncValue> syncValues = new ConcurrentHashMap<NodeID, SyncValue>();

  @Override
  public void objectSyncComplete(NodeID nodeID) {
    getOrCreateSyncValue(nodeID).objectSyncCompleteMessageAcked();
  }

  @Override
  public boolean isSyncComplete(NodeID nodeID) {
    SyncValue value = syncValues.get(nodeID);
    return value != null && value.isSyncMesssagesAcked();
  }

  @Override
  public void removeL2(NodeID nodeID) {
    syncValues.remove(nodeID);
  }

  protected SyncValue getOrCreateSyncValue(NodeID nodeID) {
    return syncValues.computeIfAbsent(nodeID, n -> createSyncValue());
  }

  protected abstract SyncValue createSyncValue();

  protected interface SyncValue {

    void indexSyncCompleteMessageAcked();

    void objectSyncCompleteMessageAcked();

    boolean isSyncMesssagesAcked();
  }
}
