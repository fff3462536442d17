// Stand-in for the host's client: a subclass supplies the builder the client's parts are made with.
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

public abstract class DistributedObjectClient {

  /**
   * The constructor ignores every argument and keeps nothing, unlike the host's client, which
   * stores these parts for its startup.
   */
  public DistributedObjectClient(DSOClientConfigHelper config, TCThreadGroup threadGroup, ClassProvider classProvider,
                                 PreparedComponentsFromL2Connection connectionComponents, Manager manager,
                                 StatisticsAgentSubSystem statisticsAgentSubSystem, DsoClusterInternal dsoCluster,
                                 RuntimeLogger runtimeLogger, ClientMode clientMode,
                                 TCSecurityManager securityManager) {
  }

  protected abstract DSOClientBuilder createClientBuilder();
}
