/*
 * Adds search-index handling to the state sync manager. A node counts as fully synced only after
 * it has acknowledged both object sync and index sync. Finishing index sync locally applies the
 * temporary index journals and switches to them.
 */
package com.tc.l2.state;

import com.tc.net.NodeID;
import com.tc.objectserver.search.IndexHACoordinator;

import java.io.IOException;

public class EnterpriseStateSyncManagerImpl extends StateSyncManagerImpl {
  private final IndexHACoordinator indexCoordinator;

  public EnterpriseStateSyncManagerImpl(IndexHACoordinator indexCoordinator) {
    this.indexCoordinator = indexCoordinator;
  }

  @Override
  public void indexSyncComplete() {
    try {
      // An IOException while applying the journals is treated as fatal and is rethrown as an
      // AssertionError.
      indexCoordinator.applyTempJournalsAndSwitch();
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public void indexSyncComplete(NodeID nodeID) {
    // The per-node value is fetched, or created on first use through createSyncValue, before the
    // acknowledgement is recorded.
    SyncValue value = getOrCreateSyncValue(nodeID);
    value.indexSyncCompleteMessageAcked();
  }

  @Override
  protected SyncValue createSyncValue() {
    // Both flags start false and are volatile; isSyncMesssagesAcked is true only after both
    // acknowledgements have arrived, in either order.
    return new SyncValue() {
      private volatile boolean objectSync = false;
      private volatile boolean indexSync  = false;

      @Override
      public void indexSyncCompleteMessageAcked() {
        indexSync = true;
      }

      @Override
      public void objectSyncCompleteMessageAcked() {
        objectSync = true;
      }

      @Override
      public boolean isSyncMesssagesAcked() {
        return objectSync && indexSync;
      }

    };
  }

}
