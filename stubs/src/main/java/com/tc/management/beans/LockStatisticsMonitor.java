// Stand-in for the host's lock statistics bean; handed to the management only.
package com.tc.management.beans;

public interface LockStatisticsMonitor {
}
