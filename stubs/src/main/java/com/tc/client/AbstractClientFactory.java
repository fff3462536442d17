// Stand-in for the host's client factory: the enterprise factory is found by name.
package com.tc.client;

import com.tc.lang.TCThreadGroup;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.object.DistributedObjectClient;
import com.tc.object.bytecode.Manager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.logging.RuntimeLogger;
import com.tc.statistics.StatisticsAgentSubSystem;
import com.tcclient.cluster.DsoClusterInternal;

import java.util.Map;

public abstract class AbstractClientFactory {

  public static AbstractClientFactory getFactory() throws ReflectiveOperationException {
    return (AbstractClientFactory) Class.forName("com.tc.client.EnterpriseClientFactory").newInstance();
  }

  public abstract DistributedObjectClient createClient(DSOClientConfigHelper config, TCThreadGroup threadGroup,
                                                       ClassProvider classProvider,
                                                       PreparedComponentsFromL2Connection connectionComponents,
                                                       Manager manager,
                                                       StatisticsAgentSubSystem statisticsAgentSubSystem,
                                                       DsoClusterInternal dsoCluster, RuntimeLogger runtimeLogger,
                                                       ClientMode clientMode, TCSecurityManager securityManager);

  public abstract TCSecurityManager createClientSecurityManager(Map<String, Object> env);
}
