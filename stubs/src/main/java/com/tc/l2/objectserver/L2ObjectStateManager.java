// Stand-in for the host's manager of the object sync of peer servers.
package com.tc.l2.objectserver;

import com.tc.net.NodeID;
import com.tc.util.State;

public interface L2ObjectStateManager {

  void registerForL2ObjectStateChangeEvents(L2ObjectStateListener listener);

  boolean addL2(NodeID nodeID, State state);

  void removeL2(NodeID nodeID);
}
