// Stand-in for the host's manager that deletes garbage objects.
package com.tc.objectserver.api;

public interface GarbageCollectionManager {

  void scheduleInlineCleanupIfNecessary();
}
