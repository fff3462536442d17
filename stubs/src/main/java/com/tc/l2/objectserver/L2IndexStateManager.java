// Stand-in for the host's manager of the index sync of peer servers.
package com.tc.l2.objectserver;

import com.tc.net.NodeID;
import com.tc.util.State;

public interface L2IndexStateManager {

  void registerForL2IndexStateChangeEvents(L2IndexStateListener listener);

  void removeL2(NodeID nodeID);

  boolean addL2(NodeID nodeID, State state);

  void initiateIndexSync(NodeID nodeID);
}
