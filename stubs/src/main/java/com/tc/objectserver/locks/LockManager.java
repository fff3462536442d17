// Stand-in for the host's the lock manager; handed on only.
package com.tc.objectserver.locks;

public interface LockManager {
}
