/*
 * Object server that picks its builder by HA mode: an active-active config gets an
 * EnterpriseAADSOServerBuilder, and any other config gets the parent's builder unchanged. The
 * active-active builder is stored in aaServerBuilder when the parent calls createServerBuilder.
 * getLocalDGCStatsEventPublisher reads through that field, so its answer depends on that call
 * having happened first.
 */
package com.tc.objectserver.impl;

import com.tc.async.api.Sink;
import com.tc.config.HaConfig;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.lang.TCThreadGroup;
import com.tc.logging.TCLogger;
import com.tc.management.beans.L2State;
import com.tc.management.beans.TCServerInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.object.config.schema.L2DSOConfig;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;
import com.tc.server.TCServer;
import com.tc.server.TCServerImpl;

/**
 * The object server of the enterprise server. In active-active mode its parts are built by an
 * EnterpriseAADSOServerBuilder, which also keeps this server's own garbage collection statistics.
 */
public class EnterpriseDistributedObjectServer extends DistributedObjectServer {

  /**
   * Set only in the active-active branch of createServerBuilder and null in every other case,
   * which is the case the getter tests for.
   */
  private EnterpriseAADSOServerBuilder aaServerBuilder;

  public EnterpriseDistributedObjectServer(final L2ConfigurationSetupManager configSetupManager,
                                           final TCThreadGroup threadGroup, final ConnectionPolicy connectionPolicy,
                                           final Sink httpSink, final TCServerInfo serverInfo,
                                           final ObjectStatsRecorder objectStatsRecorder, final L2State l2State,
                                           final TCServerImpl serverImpl, final TCServer server,
                                           final TCSecurityManager securityManager) {
    // All arguments go to the parent unchanged; nothing specific to this subclass is set up at
    // construction.
    super(configSetupManager, threadGroup, connectionPolicy, httpSink, serverInfo, objectStatsRecorder, l2State,
          serverImpl, server, securityManager);
  }

  @Override
  protected DSOServerBuilder createServerBuilder(final HaConfig config, final TCLogger tcLogger,
                                                 final TCServer tcServer, final L2DSOConfig l2DSOConfig) {
    if (!config.isActiveActive()) { return super.createServerBuilder(config, tcLogger, tcServer, l2DSOConfig); }
    // securityManager is not declared in this class; it is the field inherited from the parent.
    aaServerBuilder = new EnterpriseAADSOServerBuilder(config, tcLogger, tcServer, securityManager, l2DSOConfig);
    return aaServerBuilder;
  }

  /**
   * The publisher of this server's own collections; null until the active-active builder has built the
   * garbage collector.
   */
  public GCStatsEventPublisher getLocalDGCStatsEventPublisher() {
    // The null test makes a server that is not active-active answer null here instead of failing.
    return aaServerBuilder == null ? null : aaServerBuilder.getLocalDGCStatsEventPublisher();
  }
}
