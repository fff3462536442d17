// Stand-in for the host's the object manager.
package com.tc.objectserver.api;

public interface ObjectManager {
  //
}
