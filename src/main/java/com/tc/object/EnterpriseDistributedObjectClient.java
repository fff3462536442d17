/*
 * Subclass of DistributedObjectClient that passes all its settings to the superclass and overrides
 * only createClientBuilder. As a result, the client's parts come from the builder for several
 * server groups, built on the prepared connection components.
 */
package com.tc.object;

import com.tc.client.ClientMode;
import com.tc.lang.TCThreadGroup;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.object.bytecode.Manager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.logging.RuntimeLogger;
import com.tc.statistics.StatisticsAgentSubSystem;
import com.tcclient.cluster.DsoClusterInternal;

/**
 * The client of several server groups: its parts are made by an EnterpriseAADSOClientBuilder.
 */
public class EnterpriseDistributedObjectClient extends DistributedObjectClient {

  /**
   * Kept here because createClientBuilder needs the prepared connection components to make its
   * builder.
   */
  private final PreparedComponentsFromL2Connection connectionComponents;

  public EnterpriseDistributedObjectClient(final DSOClientConfigHelper config, final TCThreadGroup threadGroup,
                                           final ClassProvider classProvider,
                                           final PreparedComponentsFromL2Connection connectionComponents,
                                           final Manager manager,
                                           final StatisticsAgentSubSystem statisticsAgentSubSystem,
                                           final DsoClusterInternal dsoCluster, final RuntimeLogger runtimeLogger,
                                           final ClientMode clientMode, final TCSecurityManager securityManager) {
    super(config, threadGroup, classProvider, connectionComponents, manager, statisticsAgentSubSystem, dsoCluster,
          runtimeLogger, clientMode, securityManager);
    this.connectionComponents = connectionComponents;
  }

  @Override
  protected DSOClientBuilder createClientBuilder() {
    // A new builder on each call, all built on the same prepared components.
    return new EnterpriseAADSOClientBuilder(connectionComponents);
  }
}
