// Stand-in for the host's object store figures.
package com.tc.objectserver.persistence.api;

public interface ManagedObjectStoreStats {

  long getObjectCount();
}
