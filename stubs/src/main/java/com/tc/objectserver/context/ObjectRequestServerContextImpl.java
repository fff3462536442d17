// Stand-in for the host's object lookup request, put on the managed-object request stage.
package com.tc.objectserver.context;

import com.tc.async.api.EventContext;
import com.tc.net.ClientID;
import com.tc.object.ObjectRequestID;
import com.tc.object.ObjectRequestServerContext;
import com.tc.util.ObjectIDSet;

public class ObjectRequestServerContextImpl implements ObjectRequestServerContext, EventContext {

  private final ObjectIDSet lookupIDs;

  public ObjectRequestServerContextImpl(ClientID clientID, ObjectRequestID requestID, ObjectIDSet lookupIDs,
                                        String requestingThreadName, int maxRequestDepth, LOOKUP_STATE lookupState) {
    this.lookupIDs = lookupIDs;
  }

  public ObjectIDSet getRequestedObjectIDs() {
    return lookupIDs;
  }
}
