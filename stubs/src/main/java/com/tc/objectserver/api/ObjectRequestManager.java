// Stand-in for the host's the object request manager.
package com.tc.objectserver.api;

public interface ObjectRequestManager {
  //
}
