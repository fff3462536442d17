// Stand-in for the host's group response collector: waits for one reply from each node it expects.
package com.tc.net.groups;

import com.tc.net.NodeID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupResponseImpl implements GroupResponse {

  private final Set<NodeID>        waitFor;
  private final List<GroupMessage> responses = new ArrayList<GroupMessage>();

  public GroupResponseImpl(Set<? extends NodeID> waitFor) {
    this.waitFor = new HashSet<NodeID>(waitFor);
  }

  public synchronized void addResponse(GroupMessage msg) {
    if (waitFor.remove(msg.messageFrom())) {
      responses.add(msg);
      notifyAll();
    }
  }

  public synchronized void notifyNodeLeft(NodeID nodeID) {
    waitFor.remove(nodeID);
    notifyAll();
  }

  public synchronized void waitForAllResponses() throws GroupException {
    while (!waitFor.isEmpty()) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new GroupException(e);
      }
    }
  }

  @Override
  public synchronized List getResponses() {
    return new ArrayList<GroupMessage>(responses);
  }

  @Override
  public synchronized GroupMessage getResponse(NodeID nodeID) {
    for (GroupMessage msg : responses) {
      if (nodeID.equals(msg.messageFrom())) return msg;
    }
    return null;
  }
}
