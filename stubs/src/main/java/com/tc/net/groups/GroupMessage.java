// Stand-in for the host's group message: routed to a sink on arrival, so it is an event context.
package com.tc.net.groups;

import com.tc.async.api.EventContext;
import com.tc.net.NodeID;

public interface GroupMessage extends EventContext {

  MessageID getMessageID();

  MessageID inResponseTo();

  NodeID messageFrom();

  void setMessageOrginator(NodeID n);
}
