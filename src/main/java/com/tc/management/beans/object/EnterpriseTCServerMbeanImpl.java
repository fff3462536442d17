/*
 * Reloads the server's configuration. When the server finds the topology change acceptable, it
 * checks each server the new settings remove before adopting them. The method is synchronized, so
 * two reloads never interleave the check and the adoption.
 */
package com.tc.management.beans.object;

import com.tc.config.schema.setup.ConfigurationSetupException;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.config.schema.setup.TopologyReloadStatus;
import com.tc.server.ServerConnectionValidator;
import com.tc.server.TCServer;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * Management bean of the enterprise server: reloads the servers of the settings. A change that
 * takes servers out is refused, and not taken, while one of them still answers.
 */
public class EnterpriseTCServerMbeanImpl extends StandardMBean implements EnterpriseTCServerMbean {

  private final TCServer                    server;
  private final L2ConfigurationSetupManager configSetupManager;
  private final ServerConnectionValidator   serverConnectionValidator;

  public EnterpriseTCServerMbeanImpl(final TCServer server, final L2ConfigurationSetupManager configSetupManager,
                                     final ServerConnectionValidator serverConnectionValidator)
      throws NotCompliantMBeanException {
    // StandardMBean is given the interface, so JMX exposes only the interface's operations.
    super(EnterpriseTCServerMbean.class);
    this.server = server;
    this.configSetupManager = configSetupManager;
    this.serverConnectionValidator = serverConnectionValidator;
  }

  @Override
  public synchronized TopologyReloadStatus reloadConfiguration() throws ConfigurationSetupException {
    TopologyReloadStatus status = server.reloadConfiguration();
    if (status == TopologyReloadStatus.TOPOLOGY_CHANGE_ACCEPTABLE) {
      // One removed server that still answers is enough: SERVER_STILL_ALIVE is returned at once
      // and adoptServersConfiguration is not called. Any other status from the server is returned
      // without these checks.
      for (String removed : configSetupManager.removedServers()) {
        if (serverConnectionValidator.isAlive(removed)) { return TopologyReloadStatus.SERVER_STILL_ALIVE; }
      }
      configSetupManager.adoptServersConfiguration();
    }
    return status;
  }
}
