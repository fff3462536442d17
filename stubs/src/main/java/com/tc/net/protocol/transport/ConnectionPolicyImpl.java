// Stand-in for the host's client connection policy.
package com.tc.net.protocol.transport;

public class ConnectionPolicyImpl implements ConnectionPolicy {
}
