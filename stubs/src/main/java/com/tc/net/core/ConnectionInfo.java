// Stand-in for the host's server address.
package com.tc.net.core;

public class ConnectionInfo {

  private final String host;
  private final int    port;

  public ConnectionInfo(String host, int port) {
    this.host = host;
    this.port = port;
  }

  @Override
  public String toString() {
    return host + ":" + port;
  }
}
