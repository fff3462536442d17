// Stand-in for the host's client part that takes part in the handshake with each server group.
package com.tc.object.handshakemanager;

import com.tc.net.NodeID;
import com.tc.object.msg.ClientHandshakeMessage;

public interface ClientHandshakeCallback {

  void pause(NodeID remoteNode, int disconnected);

  void unpause(NodeID remoteNode, int disconnected);

  void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage);

  void shutdown();
}
