// Stand-in for the host's record of the passives' state sync: on the active, a passive counts as synced once its SyncValue holds all acks (here the object sync ack alone); the passive itself has no index to switch.
package com.tc.l2.state;

import com.tc.net.NodeID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StateSyncManagerImpl implements StateSyncManager {

  private final Map<NodeID, SyncValue> syncValues = new ConcurrentHashMap<NodeID, SyncValue>();

  @Override
  public void objectSyncComplete(NodeID nodeID) {
    getOrCreateSyncValue(nodeID).objectSyncCompleteMessageAcked();
  }

  @Override
  public void indexSyncComplete() {
    // nothing to apply without search indexes
  }

  @Override
  public void indexSyncComplete(NodeID nodeID) {
    // no index sync to wait for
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

  protected SyncValue createSyncValue() {
    return new SyncValue() {
      private volatile boolean objectSync = false;

      @Override
      public void indexSyncCompleteMessageAcked() {
        // no index sync to wait for
      }

      @Override
      public void objectSyncCompleteMessageAcked() {
        objectSync = true;
      }

      @Override
      public boolean isSyncMesssagesAcked() {
        return objectSync;
      }
    };
  }

  protected interface SyncValue {

    void indexSyncCompleteMessageAcked();

    void objectSyncCompleteMessageAcked();

    boolean isSyncMesssagesAcked();
  }
}
