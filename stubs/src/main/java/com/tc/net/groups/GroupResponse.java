// Stand-in for the host's group response: the replies to one request, one per answering node.
package com.tc.net.groups;

import com.tc.net.NodeID;

import java.util.List;

public interface GroupResponse {

  List getResponses();

  GroupMessage getResponse(NodeID nodeID);
}
