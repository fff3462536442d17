/*
 * Extends the server's JMX management with one more bean, the enterprise server bean, registered
 * under L2MBeanNames.ENTERPRISE_TC_SERVER after the base beans. EnterpriseServer invokes
 * reloadConfiguration on that same name from the console, so the two must match. Everything else
 * goes to L2Management.
 */
package com.tc.management;

import com.tc.async.api.Sink;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.LockStatisticsMonitor;
import com.tc.management.beans.TCServerInfoMBean;
import com.tc.management.beans.object.EnterpriseTCServerMbeanImpl;
import com.tc.management.beans.object.ServerDBBackupMBean;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.objectserver.impl.DistributedObjectServer;
import com.tc.statistics.StatisticsAgentSubSystemImpl;
import com.tc.statistics.beans.impl.StatisticsGatewayMBeanImpl;

import java.net.InetAddress;

/**
 * The server's JMX management, which also serves the enterprise server bean (topology reload).
 */
public class EnterpriseL2Management extends L2Management {

  /**
   * Built by the caller and only registered here; its reload logic lives in
   * EnterpriseTCServerMbeanImpl.
   */
  private final EnterpriseTCServerMbeanImpl enterpriseTCServerMbean;

  public EnterpriseL2Management(final TCServerInfoMBean tcServerInfo, final LockStatisticsMonitor lockStatistics,
                                final StatisticsAgentSubSystemImpl statisticsAgentSubSystem,
                                final StatisticsGatewayMBeanImpl statisticsGateway,
                                final L2ConfigurationSetupManager configSetupManager,
                                final DistributedObjectServer distributedObjectServer, final InetAddress bind,
                                final int jmxPort, final Sink remoteEventsSink,
                                final EnterpriseTCServerMbeanImpl enterpriseTCServerMbean,
                                final ServerDBBackupMBean serverDBBackupMBean,
                                final TCSecurityManager securityManager) throws Exception {
    // Every argument except the enterprise bean goes to the base, in the base's order.
    super(tcServerInfo, lockStatistics, statisticsAgentSubSystem, statisticsGateway, configSetupManager,
          distributedObjectServer, bind, jmxPort, remoteEventsSink, serverDBBackupMBean, securityManager);
    this.enterpriseTCServerMbean = enterpriseTCServerMbean;
  }

  @Override
  protected void registerMBeans() throws Exception {
    // The base beans go in first. If the enterprise name is already registered, registerMBean
    // throws InstanceAlreadyExistsException, which leaves this method.
    super.registerMBeans();
    getMBeanServer().registerMBean(enterpriseTCServerMbean, L2MBeanNames.ENTERPRISE_TC_SERVER);
  }
}
