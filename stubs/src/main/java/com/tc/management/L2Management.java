// Stand-in for the host's server management: an MBean server holding the server's beans, served over JMX (RMI) on the bind address and port once started; with a security manager, JMX clients log in through it.
package com.tc.management;

import com.tc.async.api.Sink;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.LockStatisticsMonitor;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TCServerInfoMBean;
import com.tc.management.beans.OperatorEventsBean;
import com.tc.management.beans.object.ServerDBBackupMBean;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.objectserver.impl.DistributedObjectServer;
import com.tc.statistics.StatisticsAgentSubSystemImpl;
import com.tc.statistics.beans.impl.StatisticsGatewayMBeanImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;

public class L2Management {

  private final MBeanServer       mBeanServer = MBeanServerFactory.newMBeanServer();
  private final TCServerInfoMBean tcServerInfo;
  private final InetAddress       bind;
  private final int               jmxPort;
  private final TCSecurityManager securityManager;
  private Registry                registry;
  private JMXConnectorServer      connectorServer;

  public L2Management(TCServerInfoMBean tcServerInfo, LockStatisticsMonitor lockStatistics,
                      StatisticsAgentSubSystemImpl statisticsAgentSubSystem,
                      StatisticsGatewayMBeanImpl statisticsGateway, L2ConfigurationSetupManager configSetupManager,
                      DistributedObjectServer distributedObjectServer, InetAddress bind, int jmxPort,
                      Sink remoteEventsSink, ServerDBBackupMBean serverDBBackupMBean,
                      TCSecurityManager securityManager) throws Exception {
    this.tcServerInfo = tcServerInfo;
    this.bind = bind;
    this.jmxPort = jmxPort;
    this.securityManager = securityManager;
  }

  public MBeanServer getMBeanServer() {
    return mBeanServer;
  }

  public synchronized void start() throws Exception {
    registerMBeans();
    RMIServerSocketFactory sockets = port -> new ServerSocket(port, 50, bind);
    registry = LocateRegistry.createRegistry(jmxPort, null, sockets);
    String host = bind.getHostAddress();
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + host + ":" + jmxPort + "/jndi/rmi://" + host + ":"
                                          + jmxPort + "/jmxrmi");
    Map<String, Object> env = new HashMap<String, Object>();
    env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
    if (securityManager != null) {
      env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
        String[] userAndPassword = (String[]) credentials;
        Principal principal = securityManager.authenticate(userAndPassword[0], userAndPassword[1].toCharArray());
        if (principal == null) throw new SecurityException("Authentication failed for " + userAndPassword[0]);
        return new Subject(true, Collections.singleton(principal), Collections.emptySet(), Collections.emptySet());
      });
    }
    connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mBeanServer);
    connectorServer.start();
  }

  protected void registerMBeans() throws Exception {
    // Only these two beans are registered in this stub. The lock statistics, statistics gateway,
    // backup and other arguments passed to the constructor are ignored, while the host's server
    // management registers beans for them.
    mBeanServer.registerMBean(tcServerInfo, L2MBeanNames.TC_SERVER_INFO);
    mBeanServer.registerMBean(new OperatorEventsBean(), MBeanNames.OPERATOR_EVENTS_PUBLIC);
  }

  public synchronized void stop() throws IOException {
    if (connectorServer != null) connectorServer.stop();
    if (registry != null) UnicastRemoteObject.unexportObject(registry, true);
  }

  public Object findMBean(ObjectName name, Class type) throws IOException {
    return JMX.newMBeanProxy(mBeanServer, name, type);
  }
}
