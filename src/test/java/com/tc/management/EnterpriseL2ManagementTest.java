package com.tc.management;

import static org.junit.Assert.assertEquals;

import com.tc.config.HaConfigImpl;
import com.tc.config.schema.setup.L2ConfigurationSetupManagerImpl;
import com.tc.config.schema.setup.TopologyReloadStatus;
import com.tc.lang.TCThreadGroup;
import com.tc.logging.TCLogging;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.L2State;
import com.tc.management.beans.TCServerInfo;
import com.tc.management.beans.object.EnterpriseTCServerMbean;
import com.tc.objectserver.impl.EnterpriseAADSOServerBuilder;
import com.tc.server.TCServerImpl;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.management.JMX;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnterpriseL2ManagementTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void builtManagementServesTheReloadThatRefusesARemovalUntilTheServerIsDown() throws Exception {
    File settings = tmp.newFile();
    Files.write(settings.toPath(), "l2.name=a\ngroups=a,b;c\n".getBytes(StandardCharsets.UTF_8));
    L2ConfigurationSetupManagerImpl config = new L2ConfigurationSetupManagerImpl(settings);
    TCServerImpl server = new TCServerImpl(config, new TCThreadGroup("test"), null);
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    InetAddress bind = InetAddress.getLoopbackAddress();
    Set<String> alive = new HashSet<String>();
    alive.add("b");
    EnterpriseAADSOServerBuilder builder = new EnterpriseAADSOServerBuilder(new HaConfigImpl(config),
                                                                            TCLogging.getLogger("test"), server, null,
                                                                            config.dsoL2Config());
    L2Management management = builder.createL2Management(new TCServerInfo(server, new L2State()), null, null, null,
                                                         config, null, bind, port, null, alive::contains, null);
    management.start();
    String host = bind.getHostAddress();
    try (JMXConnector jmxc = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host
                                                                           + ":" + port + "/jmxrmi"))) {
      EnterpriseTCServerMbean bean = JMX.newMBeanProxy(jmxc.getMBeanServerConnection(),
                                                       L2MBeanNames.ENTERPRISE_TC_SERVER, EnterpriseTCServerMbean.class);
      assertEquals(TopologyReloadStatus.TOPOLOGY_UNCHANGED, bean.reloadConfiguration());
      Files.write(settings.toPath(), "l2.name=a\ngroups=a;c\n".getBytes(StandardCharsets.UTF_8));
      assertEquals(TopologyReloadStatus.SERVER_STILL_ALIVE, bean.reloadConfiguration());
      assertEquals(TopologyReloadStatus.SERVER_STILL_ALIVE, bean.reloadConfiguration());
      alive.clear();
      assertEquals(TopologyReloadStatus.TOPOLOGY_CHANGE_ACCEPTABLE, bean.reloadConfiguration());
      assertEquals(TopologyReloadStatus.TOPOLOGY_UNCHANGED, bean.reloadConfiguration());
    } finally {
      management.stop();
    }
  }
}
