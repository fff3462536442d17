// Stand-in for the host's handshake part that re-asks a group for a pending id batch.
package com.tc.object.idprovider.impl;

import com.tc.net.GroupID;
import com.tc.util.sequence.BatchSequenceReceiver;

public class ObjectIDClientHandshakeRequester {

  public ObjectIDClientHandshakeRequester(BatchSequenceReceiver receiver, GroupID groupID) {
  }
}
