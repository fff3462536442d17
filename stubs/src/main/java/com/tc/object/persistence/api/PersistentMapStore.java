// Stand-in for the host's persistent key-value store of cluster state; handed on only.
package com.tc.object.persistence.api;

public interface PersistentMapStore {
}
