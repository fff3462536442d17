// Stand-in for the host's thread id manager.
package com.tc.util.runtime;

public interface ThreadIDManager {
}
