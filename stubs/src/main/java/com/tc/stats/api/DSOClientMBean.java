// Stand-in for the host's management interface of a connected client, as the server serves it.
package com.tc.stats.api;

import com.tc.config.schema.setup.ConfigurationSetupException;

public interface DSOClientMBean {

  String getRemoteAddress();

  void killClient();

  void reloadConfiguration() throws ConfigurationSetupException;

  String takeThreadDump(long requestMillis);
}
