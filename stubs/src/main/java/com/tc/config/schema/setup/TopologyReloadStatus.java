// Stand-in for the host's answer to a reload of the servers' settings.
package com.tc.config.schema.setup;

public enum TopologyReloadStatus {
  TOPOLOGY_UNCHANGED, TOPOLOGY_CHANGE_ACCEPTABLE, TOPOLOGY_CHANGE_UNACCEPTABLE, SPECIFY_MIRROR_GROUPS, SERVER_STILL_ALIVE
}
