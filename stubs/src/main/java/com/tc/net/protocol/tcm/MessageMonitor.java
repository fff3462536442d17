// Stand-in for the host's message monitor.
package com.tc.net.protocol.tcm;

public interface MessageMonitor {
}
