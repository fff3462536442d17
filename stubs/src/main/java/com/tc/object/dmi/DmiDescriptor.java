// Stand-in for the host's distributed method call.
package com.tc.object.dmi;

import com.tc.object.ObjectID;

public class DmiDescriptor {

  private final ObjectID receiverId;

  public DmiDescriptor(ObjectID receiverId) {
    this.receiverId = receiverId;
  }

  public ObjectID getReceiverId() {
    return receiverId;
  }
}
