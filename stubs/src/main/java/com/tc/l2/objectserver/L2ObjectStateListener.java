// Stand-in for the host's listener to the object sync of peer servers.
package com.tc.l2.objectserver;

import com.tc.net.NodeID;

public interface L2ObjectStateListener {

  void objectSyncCompleteFor(NodeID nodeID);
}
