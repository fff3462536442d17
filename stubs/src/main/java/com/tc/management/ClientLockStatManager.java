// Stand-in for the host's client lock statistics.
package com.tc.management;

public interface ClientLockStatManager {
}
