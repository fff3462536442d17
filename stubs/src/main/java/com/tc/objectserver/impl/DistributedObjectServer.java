// Stand-in for the host's object server: holds what the server's management beans read; its start sets up the stages and the builder of the server's parts.
package com.tc.objectserver.impl;

import com.tc.async.api.Sink;
import com.tc.config.HaConfig;
import com.tc.config.HaConfigImpl;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.lang.TCThreadGroup;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.beans.L2State;
import com.tc.management.beans.TCServerInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.object.config.schema.L2DSOConfig;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.core.impl.ServerManagementContext;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;
import com.tc.objectserver.storage.api.OffheapStats;
import com.tc.operatorevent.DsoOperatorEventHistoryProvider;
import com.tc.operatorevent.TerracottaOperatorEventHistoryProvider;
import com.tc.server.TCServer;
import com.tc.server.TCServerImpl;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

/**
 * threadGroup, connectionPolicy, httpSink, serverInfo, objectStatsRecorder and serverImpl are
 * ignored here, where the host's server keeps them for the parts it builds.
 */
public class DistributedObjectServer {

  protected static final TCLogger                      logger                       = TCLogging
                                                                                         .getLogger(DistributedObjectServer.class);

  protected final L2ConfigurationSetupManager          configSetupManager;
  protected final HaConfig                             haConfig;
  protected final TCServer                             server;
  protected final TCSecurityManager                    securityManager;
  private final L2State                                l2State;
  private final GCStatsEventPublisher                  gcStatsEventPublisher        = new GCStatsEventPublisher();
  private final TerracottaOperatorEventHistoryProvider operatorEventHistoryProvider = new DsoOperatorEventHistoryProvider();
  private final ServerManagementContext                managementContext            = new ServerManagementContext();
  private final MBeanServer                            mbeanServer                  = MBeanServerFactory
                                                                                         .newMBeanServer();
  protected ServerConfigurationContext                 context;
  protected OffheapStats                               offheapStats;

  public DistributedObjectServer(L2ConfigurationSetupManager configSetupManager, TCThreadGroup threadGroup,
                                 ConnectionPolicy connectionPolicy, Sink httpSink, TCServerInfo serverInfo,
                                 ObjectStatsRecorder objectStatsRecorder, L2State l2State, TCServerImpl serverImpl,
                                 TCServer server, TCSecurityManager securityManager) {
    this.configSetupManager = configSetupManager;
    this.haConfig = new HaConfigImpl(configSetupManager);
    this.server = server;
    this.securityManager = securityManager;
    this.l2State = l2State;
  }

  public void start() throws Exception {
    // The builder is made and then dropped, so context and offheapStats stay null and their
    // getters return null, where the host's start goes on to build the server's parts and its
    // context with it.
    createServerBuilder(haConfig, logger, server, configSetupManager.dsoL2Config());
  }

  protected DSOServerBuilder createServerBuilder(HaConfig config, TCLogger tcLogger, TCServer tcServer,
                                                 L2DSOConfig l2DSOConfig) {
    return new StandardDSOServerBuilder(config, tcLogger, securityManager);
  }

  /**
   * Here this only sets the state to ACTIVE, where the host's server opens its listening port for
   * clients.
   */
  public void startL1Listener() {
    l2State.setState(L2State.ACTIVE);
    logger.info("Listening for clients");
  }

  public void stop() {
    l2State.setState(L2State.STOPPED);
  }

  public ServerManagementContext getManagementContext() {
    return managementContext;
  }

  public ServerConfigurationContext getContext() {
    return context;
  }

  public MBeanServer getMBeanServer() {
    return mbeanServer;
  }

  public GCStatsEventPublisher getGcStatsEventPublisher() {
    return gcStatsEventPublisher;
  }

  public TerracottaOperatorEventHistoryProvider getOperatorEventsHistoryProvider() {
    return operatorEventHistoryProvider;
  }

  public OffheapStats getOffheapStats() {
    return offheapStats;
  }
}
