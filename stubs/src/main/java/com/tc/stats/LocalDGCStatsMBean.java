// Stand-in for the host's management interface of this server's garbage collection statistics.
package com.tc.stats;

public interface LocalDGCStatsMBean {

  long getCompletedCycles();
}
