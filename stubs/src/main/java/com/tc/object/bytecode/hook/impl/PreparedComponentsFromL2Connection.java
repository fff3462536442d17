// Stand-in for the host's connection settings of a client, one item per server group.
package com.tc.object.bytecode.hook.impl;

import com.tc.object.config.ConnectionInfoConfig;

public class PreparedComponentsFromL2Connection {

  private final ConnectionInfoConfig[] groups;

  /**
   * The groups come ready-made here, not read from the client configuration.
   */
  public PreparedComponentsFromL2Connection(ConnectionInfoConfig[] groups) {
    this.groups = groups;
  }

  public ConnectionInfoConfig[] createConnectionInfoConfigItemByGroup() {
    return groups.clone();
  }
}
