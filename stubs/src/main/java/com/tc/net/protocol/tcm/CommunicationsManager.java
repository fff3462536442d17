// Stand-in for the host's communications manager.
package com.tc.net.protocol.tcm;

public interface CommunicationsManager {
}
