/*
 * JMX interface exposed by the standard MBean: a single operation that reloads the topology and
 * reports the outcome.
 */
package com.tc.management.beans.object;

import com.tc.config.schema.setup.ConfigurationSetupException;
import com.tc.config.schema.setup.TopologyReloadStatus;

/**
 * Management interface of the enterprise server.
 */
public interface EnterpriseTCServerMbean {

  TopologyReloadStatus reloadConfiguration() throws ConfigurationSetupException;
}
