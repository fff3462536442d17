// Stand-in for the host's group message id.
package com.tc.net.groups;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class MessageID implements Serializable {

  public static final MessageID   NULL_ID = new MessageID(-1);

  private static final AtomicLong NEXT    = new AtomicLong();

  private final long              id;

  public MessageID(long id) {
    this.id = id;
  }

  static MessageID next() {
    return new MessageID(NEXT.incrementAndGet());
  }

  public boolean isNull() {
    return id == -1;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MessageID && ((MessageID) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "MessageID[" + id + "]";
  }
}
