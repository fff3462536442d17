// Stand-in for the host's lock that keeps two servers off one data directory.
package com.tc.util;

public interface StartupLock {
}
