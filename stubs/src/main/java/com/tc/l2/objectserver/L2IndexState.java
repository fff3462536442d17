// Stand-in for the host's index sync state of one peer server.
package com.tc.l2.objectserver;

import com.tc.net.NodeID;

public interface L2IndexState {

  NodeID getNodeID();
}
