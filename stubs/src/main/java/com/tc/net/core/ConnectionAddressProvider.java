// Stand-in for the host's list of addresses a channel connects to.
package com.tc.net.core;

import java.util.Arrays;

public class ConnectionAddressProvider {

  private final ConnectionInfo[] infos;

  public ConnectionAddressProvider(ConnectionInfo[] infos) {
    this.infos = infos.clone();
  }

  @Override
  public String toString() {
    return Arrays.toString(infos);
  }
}
