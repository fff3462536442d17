/*
 * Starts the L2 management that the enterprise server builder produces, using a settings file in a
 * temporary folder and a free local port. Over JMX, the enterprise server MBean's
 * reloadConfiguration compares the rewritten file with the current topology. It refuses to remove
 * a server while the alive predicate still reports that server. A second test checks that
 * operator-event notifications from a bean registered later are logged, and that other
 * notification types are not.
 */
package com.tc.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.config.HaConfigImpl;
import com.tc.config.schema.setup.L2ConfigurationSetupManagerImpl;
import com.tc.config.schema.setup.TopologyReloadStatus;
import com.tc.lang.TCThreadGroup;
import com.tc.logging.TCLogging;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.L2State;
import com.tc.management.beans.OperatorEventsBean;
import com.tc.management.beans.TCServerInfo;
import com.tc.management.beans.object.EnterpriseTCServerMbean;
import com.tc.objectserver.impl.EnterpriseAADSOServerBuilder;
import com.tc.operatorevent.DsoOperatorEventHistoryProvider;
import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;
import com.tc.server.TCServerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnterpriseL2ManagementTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The test rewrites this file to change the topology between reloads.
   */
  private File                         settings;
  private EnterpriseAADSOServerBuilder builder;
  private L2Management                 management;
  private final InetAddress            bind  = InetAddress.getLoopbackAddress();
  /**
   * Passed in as alive::contains to serve as the liveness check. It starts with b, the server the
   * test later removes, and clearing it marks b as down.
   */
  private final Set<String>            alive = new HashSet<String>(Collections.singleton("b"));
  private int                          port;

  @Before
  public void startBuiltManagement() throws Exception {
    settings = tmp.newFile();
    // At the start, the first group holds a and b and the second holds c.
    Files.write(settings.toPath(), "l2.name=a\ngroups=a,b;c\n".getBytes(StandardCharsets.UTF_8));
    L2ConfigurationSetupManagerImpl config = new L2ConfigurationSetupManagerImpl(settings);
    TCServerImpl server = new TCServerImpl(config, new TCThreadGroup("test"), null);
    // Binds port 0 to get a free port from the OS, then closes the socket so management can use
    // that number.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    builder = new EnterpriseAADSOServerBuilder(new HaConfigImpl(config), TCLogging.getLogger("test"), server, null,
                                               config.dsoL2Config());
    management = builder.createL2Management(new TCServerInfo(server, new L2State()), null, null, null, config, null,
                                            bind, port, null, alive::contains, null);
    // Started before every test and stopped in stopManagement.
    management.start();
  }

  @After
  public void stopManagement() throws IOException {
    management.stop();
  }

  @Test
  public void builtManagementServesTheReloadThatRefusesARemovalUntilTheServerIsDown() throws Exception {
    String host = bind.getHostAddress();
    try (JMXConnector jmxc = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host
                                                                           + ":" + port + "/jmxrmi"))) {
      EnterpriseTCServerMbean bean = JMX.newMBeanProxy(jmxc.getMBeanServerConnection(),
                                                       L2MBeanNames.ENTERPRISE_TC_SERVER, EnterpriseTCServerMbean.class);
      // The file has not changed yet, so the topology is reported as unchanged.
      assertEquals(TopologyReloadStatus.TOPOLOGY_UNCHANGED, bean.reloadConfiguration());
      // Removes b from the first group.
      Files.write(settings.toPath(), "l2.name=a\ngroups=a;c\n".getBytes(StandardCharsets.UTF_8));
      assertEquals(TopologyReloadStatus.SERVER_STILL_ALIVE, bean.reloadConfiguration());
      // Asking again gives the same refusal, so the refused change was not applied.
      assertEquals(TopologyReloadStatus.SERVER_STILL_ALIVE, bean.reloadConfiguration());
      alive.clear();
      // Once b is no longer alive, the removal is accepted. The next reload then reports
      // unchanged, because the new layout has become the current one.
      assertEquals(TopologyReloadStatus.TOPOLOGY_CHANGE_ACCEPTABLE, bean.reloadConfiguration());
      assertEquals(TopologyReloadStatus.TOPOLOGY_UNCHANGED, bean.reloadConfiguration());
    }
  }

  @Test
  public void eventsOfAHostOperatorEventsBeanRegisteredLaterAreLoggedAndOtherTypesAreNot() throws Exception {
    MBeanServer mbs = management.getMBeanServer();
    // Registers for operator events before the client's bean exists, so the bean registered below
    // shows that later beans are picked up too.
    builder.registerForOperatorEvents(management, new DsoOperatorEventHistoryProvider(), mbs);
    OperatorEventsBean client = new OperatorEventsBean();
    mbs.registerMBean(client, new ObjectName("com.tc:type=Operator Events,node=client1"));
    // Output is captured by attaching a handler to the logger named after the callback logger
    // class.
    Logger log = Logger.getLogger(TerracottaOperatorEventCallbackLogger.class.getName());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamHandler handler = new StreamHandler(out, new SimpleFormatter());
    log.addHandler(handler);
    try {
      client.logOperatorEvent(new TerracottaOperatorEvent("disk full"));
      // Its payload is a real operator event, but the notification type is "other". Only the event
      // logged through logOperatorEvent may appear, so logging must depend on the notification
      // type.
      Notification other = new Notification("other", client, 0);
      other.setUserData(new TerracottaOperatorEvent("not logged"));
      client.sendNotification(other);
    } finally {
      // Removed in finally so the handler does not stay attached after this test.
      log.removeHandler(handler);
    }
    // StreamHandler buffers its output, so it must be flushed before the bytes are read.
    handler.flush();
    assertTrue(out.toString().contains("disk full"));
    assertFalse(out.toString().contains("not logged"));
  }
}
