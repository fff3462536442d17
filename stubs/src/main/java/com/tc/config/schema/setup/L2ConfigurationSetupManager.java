// Stand-in for the host's server settings.
package com.tc.config.schema.setup;

import com.tc.config.schema.CommonL2Config;
import com.tc.config.schema.SecurityConfig;
import com.tc.object.config.schema.L2DSOConfig;

import java.util.List;

public interface L2ConfigurationSetupManager {

  String getL2Identifier();

  CommonL2Config commonl2Config();

  L2DSOConfig dsoL2Config();

  boolean isSecure();

  SecurityConfig getSecurity();

  String haMode();

  List<List<String>> serverGroups();

  TopologyReloadStatus reloadServersConfiguration() throws ConfigurationSetupException;

  void adoptServersConfiguration();

  List<String> removedServers();
}
