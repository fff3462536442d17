// Stand-in for the host's reconnection handler.
package com.tc.net.protocol.transport;

public interface ReconnectionRejectedHandler {
}
