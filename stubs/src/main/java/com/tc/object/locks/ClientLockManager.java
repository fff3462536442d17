// Stand-in for the host's client lock manager.
package com.tc.object.locks;

public interface ClientLockManager {
}
