// Stand-in for the host's base group message: a new id per message, the request it answers, its sender.
package com.tc.net.groups;

import com.tc.net.NodeID;

import java.io.Serializable;

public abstract class AbstractGroupMessage implements GroupMessage, Serializable {

  private final MessageID  messageID = MessageID.next();
  private final MessageID  requestID;
  private volatile NodeID  messageFrom;

  protected AbstractGroupMessage() {
    this(MessageID.NULL_ID);
  }

  protected AbstractGroupMessage(MessageID requestID) {
    this.requestID = requestID;
  }

  @Override
  public MessageID getMessageID() {
    return messageID;
  }

  @Override
  public MessageID inResponseTo() {
    return requestID;
  }

  @Override
  public NodeID messageFrom() {
    return messageFrom;
  }

  @Override
  public void setMessageOrginator(NodeID n) {
    this.messageFrom = n;
  }
}
