/*
 * Invokes reloadConfiguration on the enterprise server bean over the cluster model's connection
 * and returns the bean's reload status.
 */
package com.tc.admin.model;

import com.tc.config.schema.setup.TopologyReloadStatus;
import com.tc.management.beans.L2MBeanNames;

import java.io.IOException;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;

/**
 * A server that reloads its configuration through its enterprise server bean.
 */
public class EnterpriseServer extends Server {
  public EnterpriseServer(ClusterModel clusterModel, String name) {
    super(clusterModel, name);
  }

  /**
   * The server's answer, or null when the server cannot be reached. An error the server reports is
   * thrown.
   */
  public TopologyReloadStatus reloadConfiguration() throws Exception {
    MBeanServerConnection conn = clusterModel.getConnection();
    if (conn == null) return null;
    try {
      return (TopologyReloadStatus) conn.invoke(L2MBeanNames.ENTERPRISE_TC_SERVER, "reloadConfiguration", null, null);
    } catch (IOException e) {
      return null;
    } catch (MBeanException e) {
      throw e.getTargetException();
    }
  }
}
