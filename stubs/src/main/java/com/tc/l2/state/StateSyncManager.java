// Stand-in for the host's record of the passives' state sync.
package com.tc.l2.state;

import com.tc.net.NodeID;

public interface StateSyncManager {

  void objectSyncComplete(NodeID nodeID);

  void indexSyncComplete();

  void indexSyncComplete(NodeID nodeID);

  boolean isSyncComplete(NodeID nodeID);

  void removeL2(NodeID nodeID);
}
