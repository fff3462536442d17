// Stand-in for the host's lock manager settings.
package com.tc.object.locks;

public interface ClientLockManagerConfig {
}
