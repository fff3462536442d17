// Stand-in for the host's storage that can be destroyed with the server's other storage.
package com.tc.objectserver.persistence.db;

public interface TCDestroyable {

  void destroy();
}
