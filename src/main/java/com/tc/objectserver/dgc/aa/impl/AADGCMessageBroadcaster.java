/*
 * Messaging used by DGC across the groups: a broadcast that waits for the responses, a send to one
 * group, and a broadcast that does not wait.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.net.GroupID;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.GroupMessage;
import com.tc.net.groups.GroupResponse;

/**
 * Sends DGC messages to the groups, this group included.
 */
public interface AADGCMessageBroadcaster {

  GroupResponse sendAllAndWaitForResponse(GroupMessage msg) throws GroupException;

  void sendTo(GroupID destination, GroupMessage msg) throws GroupException;

  void sendAll(GroupMessage msg);
}
