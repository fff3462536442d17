// Stand-in for the host's client connection policy: a connection limit.
package com.tc.net.protocol.transport;

public class ConnectionPolicyImpl implements ConnectionPolicy {

  private final int maxConnections;

  public ConnectionPolicyImpl(int maxConnections) {
    this.maxConnections = maxConnections;
  }

  @Override
  public int getMaxConnections() {
    return maxConnections;
  }
}
