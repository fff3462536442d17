// Stand-in for the host's manager of the state sync of passive servers.
package com.tc.l2.objectserver;

import com.tc.net.NodeID;
import com.tc.util.State;

public interface L2PassiveSyncStateManager {

  boolean addL2(NodeID nodeID, State state);

  void removeL2(NodeID nodeID);
}
