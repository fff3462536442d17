package com.tc.objectserver.impl;

import com.tc.async.api.Sink;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.lang.TCThreadGroup;
import com.tc.management.beans.L2State;
import com.tc.management.beans.TCServerInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;
import com.tc.server.TCServer;
import com.tc.server.TCServerImpl;

/**
 * The object server of the enterprise server. In active-active mode its parts are built by an
 * EnterpriseAADSOServerBuilder, which also keeps this server's own garbage collection statistics.
 */
public class EnterpriseDistributedObjectServer extends DistributedObjectServer {

  public EnterpriseDistributedObjectServer(final L2ConfigurationSetupManager configSetupManager,
                                           final TCThreadGroup threadGroup, final ConnectionPolicy connectionPolicy,
                                           final Sink httpSink, final TCServerInfo serverInfo,
                                           final ObjectStatsRecorder objectStatsRecorder, final L2State l2State,
                                           final TCServerImpl serverImpl, final TCServer server,
                                           final TCSecurityManager securityManager) {
    super(configSetupManager, threadGroup, connectionPolicy, httpSink, serverInfo, objectStatsRecorder, l2State,
          serverImpl, server, securityManager);
  }

  /**
   * The publisher of this server's own collections; null until the active-active builder has built the
   * garbage collector.
   */
  public GCStatsEventPublisher getLocalDGCStatsEventPublisher() {
    return null;
  }
}
