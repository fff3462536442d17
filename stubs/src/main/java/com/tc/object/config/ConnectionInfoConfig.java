// Stand-in for the host's server addresses of one server group.
package com.tc.object.config;

import com.tc.net.core.ConnectionInfo;

public class ConnectionInfoConfig {

  private final ConnectionInfo[] infos;

  public ConnectionInfoConfig(ConnectionInfo[] infos) {
    this.infos = infos;
  }

  public ConnectionInfo[] getConnectionInfos() {
    return infos.clone();
  }
}
