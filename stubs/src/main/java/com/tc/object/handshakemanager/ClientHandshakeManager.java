// Stand-in for the host's client handshake manager.
package com.tc.object.handshakemanager;

import com.tc.net.NodeID;

public interface ClientHandshakeManager {

  void acknowledgeHandshake(NodeID remoteNode);
}
