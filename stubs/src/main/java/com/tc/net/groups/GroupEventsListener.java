// Stand-in for the host's group membership listener.
package com.tc.net.groups;

import com.tc.net.NodeID;

public interface GroupEventsListener {

  void nodeJoined(NodeID nodeID);

  void nodeLeft(NodeID nodeID);
}
