// Stand-in for the host's object lookup request.
package com.tc.object;

import com.tc.async.api.EventContext;
import com.tc.util.ObjectIDSet;

public interface ObjectRequestServerContext extends EventContext {

  enum LOOKUP_STATE {
    SERVER_INITIATED
  }

  ObjectIDSet getRequestedObjectIDs();
}
