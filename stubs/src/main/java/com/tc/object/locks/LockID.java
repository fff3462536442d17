// Stand-in for the host's lock identity.
package com.tc.object.locks;

public interface LockID {
}
