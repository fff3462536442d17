// Stand-in for the host's listener to the index sync of peer servers.
package com.tc.l2.objectserver;

import com.tc.net.NodeID;

public interface L2IndexStateListener {

  void indexSyncStartFor(NodeID nodeID);

  void indexFilesFor(NodeID nodeID, int indexFiles);

  void indexSyncCompleteFor(NodeID nodeID);

  void indexesInSyncOnNode(NodeID nodeID);
}
