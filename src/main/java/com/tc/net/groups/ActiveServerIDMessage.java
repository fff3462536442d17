/*
 * Carries only the announced GroupID; the receiver takes the announcing server from the message's
 * sender, not from its contents.
 */
package com.tc.net.groups;

import com.tc.net.GroupID;

/**
 * Sent by an active server to the other servers of the cluster: "I am the active server of this group".
 */
public class ActiveServerIDMessage extends AbstractGroupMessage {

  private final GroupID groupID;

  public ActiveServerIDMessage(GroupID groupID) {
    this.groupID = groupID;
  }

  public GroupID getGroupID() {
    return groupID;
  }

}
