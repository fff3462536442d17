// Stand-in for the host's object request manager.
package com.tc.objectserver.api;

import com.tc.object.ObjectRequestServerContext;

public interface ObjectRequestManager {

  void requestObjects(ObjectRequestServerContext requestContext);
}
