// Stand-in for the host's the object store; handed on only.
package com.tc.objectserver.persistence.api;

public interface ManagedObjectStore {
}
