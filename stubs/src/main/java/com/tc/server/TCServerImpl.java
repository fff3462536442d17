// Stand-in for the host's server: start() runs startServer(), which sets up security when the settings ask for it, builds and starts the object server and registers its management beans.
package com.tc.server;

import com.tc.async.api.Sink;
import com.tc.config.schema.SecurityConfig;
import com.tc.config.schema.setup.ConfigurationSetupException;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.config.schema.setup.TopologyReloadStatus;
import com.tc.lang.TCThreadGroup;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.L2State;
import com.tc.management.beans.TCServerInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.core.impl.ServerManagementContext;
import com.tc.objectserver.impl.DistributedObjectServer;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;
import com.tc.stats.DSO;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;

public class TCServerImpl implements TCServer {

  private static final TCLogger                   logger  = TCLogging.getLogger(TCServerImpl.class);

  private final L2ConfigurationSetupManager       configurationSetupManager;
  private final TCThreadGroup                     threadGroup;
  private final ConnectionPolicy                  connectionPolicy;
  private final L2State                           l2State = new L2State();
  protected TCSecurityManager                     securityManager;
  protected DistributedObjectServer               dsoServer;

  public TCServerImpl(L2ConfigurationSetupManager configurationSetupManager, TCThreadGroup threadGroup,
                      ConnectionPolicy connectionPolicy) {
    this.configurationSetupManager = configurationSetupManager;
    this.threadGroup = threadGroup;
    this.connectionPolicy = connectionPolicy;
  }

  @Override
  public void start() throws Exception {
    startServer();
  }

  protected void startServer() throws Exception {
    if (configurationSetupManager.isSecure()) {
      securityManager = createSecurityManager(configurationSetupManager.getSecurity());
    }
    dsoServer = createDistributedObjectServer(configurationSetupManager, connectionPolicy, null,
                                              new TCServerInfo(this, l2State), new ObjectStatsRecorder(), l2State,
                                              this);
    dsoServer.start();
    registerDSOMBeans(dsoServer.getManagementContext(), dsoServer.getContext(), dsoServer.getMBeanServer());
    logger.info("Server " + getL2Identifier() + " started");
  }

  protected TCSecurityManager createSecurityManager(SecurityConfig securityConfig) {
    throw new UnsupportedOperationException("Security is not available in this server");
  }

  protected DistributedObjectServer createDistributedObjectServer(L2ConfigurationSetupManager configSetupManager,
                                                                  ConnectionPolicy policy,
                                                                  Sink httpSink,
                                                                  TCServerInfo serverInfo,
                                                                  ObjectStatsRecorder objectStatsRecorder,
                                                                  L2State state, TCServerImpl serverImpl) {
    return new DistributedObjectServer(configSetupManager, threadGroup, policy, httpSink, serverInfo,
                                       objectStatsRecorder, state, serverImpl, this, securityManager);
  }

  protected void registerDSOMBeans(ServerManagementContext managementContext,
                                   ServerConfigurationContext configContext, MBeanServer mbeanServer)
      throws NotCompliantMBeanException, InstanceAlreadyExistsException, MBeanRegistrationException {
    mbeanServer.registerMBean(new DSO(managementContext, configContext, mbeanServer,
                                      dsoServer.getGcStatsEventPublisher(),
                                      dsoServer.getOperatorEventsHistoryProvider(), dsoServer.getOffheapStats()),
                              L2MBeanNames.DSO);
  }

  public TCThreadGroup getThreadGroup() {
    return threadGroup;
  }

  public void shutdown() {
    if (dsoServer != null) dsoServer.stop();
    l2State.setState(L2State.STOPPED);
    logger.info("Server " + getL2Identifier() + " stopped");
  }

  @Override
  public String getL2Identifier() {
    return configurationSetupManager.getL2Identifier();
  }

  @Override
  public TopologyReloadStatus reloadConfiguration() throws ConfigurationSetupException {
    return configurationSetupManager.reloadServersConfiguration();
  }
}
