// Stand-in for the host's off-heap statistics.
package com.tc.objectserver.storage.api;

public interface OffheapStats {
}
