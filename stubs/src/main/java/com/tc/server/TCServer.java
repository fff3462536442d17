// Stand-in for the host's server interface.
package com.tc.server;

import com.tc.config.schema.setup.ConfigurationSetupException;
import com.tc.config.schema.setup.TopologyReloadStatus;

public interface TCServer {

  void start() throws Exception;

  String getL2Identifier();

  TopologyReloadStatus reloadConfiguration() throws ConfigurationSetupException;
}
