package com.tc.admin;

import com.tc.config.schema.setup.ConfigurationSetupException;
import com.tc.config.schema.setup.TopologyReloadStatus;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TCServerInfoMBean;
import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.stats.api.DSOClientMBean;
import com.tc.stats.api.DSOMBean;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A JMX connector server on a free loopback port serving the server, client and operator event
 * beans the cluster model reads, under the names of the host's management stand-ins.
 */
public class JmxFixture implements AutoCloseable {
  public final int                          port       = freePort();
  public final Map<ObjectName, Client>      clients    = new LinkedHashMap<ObjectName, Client>();
  public final Map<ObjectName, Long>        pending    = new LinkedHashMap<ObjectName, Long>();
  public final Events                       events     = new Events();
  public volatile TopologyReloadStatus      reloadStatus = TopologyReloadStatus.TOPOLOGY_UNCHANGED;
  private final MBeanServer                 mbs        = MBeanServerFactory.newMBeanServer();
  private final Registry                    registry   = LocateRegistry.createRegistry(port);
  private final JMXConnectorServer          connectorServer;

  public interface EnterpriseServerMBean {
    TopologyReloadStatus reloadConfiguration() throws ConfigurationSetupException;
  }

  public interface EventsMBean {/**/}

  public class Server implements TCServerInfoMBean, EnterpriseServerMBean, DSOMBean {
    public String getL2Identifier() { return "server-1"; }
    public String getState() { return "ACTIVE-COORDINATOR"; }
    public String takeThreadDump(long requestMillis) { return "server threads"; }
    public TopologyReloadStatus reloadConfiguration() { return reloadStatus; }
    public ObjectName[] getClients() { return clients.keySet().toArray(new ObjectName[0]); }
    public Map<ObjectName, Long> getAllPendingTransactionsCount() { return pending; }
    public List<TerracottaOperatorEvent> getOperatorEvents() { return new ArrayList<TerracottaOperatorEvent>(); }
  }

  public static class Client implements DSOClientMBean {
    final String                        address;
    public volatile boolean             killed;
    public volatile boolean             reloaded;
    public volatile String              reloadError;
    Client(String address) { this.address = address; }
    public String getRemoteAddress() { return address; }
    public void killClient() { killed = true; }
    public String takeThreadDump(long requestMillis) { return address + " threads"; }
    public void reloadConfiguration() throws ConfigurationSetupException {
      reloaded = true;
      if (reloadError != null) throw new ConfigurationSetupException(reloadError);
    }
  }

  public static class Events extends NotificationBroadcasterSupport implements EventsMBean {
    private long seq;
    public void send(String message) {
      Notification n = new Notification("operator event", MBeanNames.OPERATOR_EVENTS_PUBLIC, ++seq);
      n.setUserData(new TerracottaOperatorEvent(message));
      sendNotification(n);
    }
  }

  public JmxFixture(String... clientAddresses) throws Exception {
    Server server = new Server();
    mbs.registerMBean(new StandardMBean(server, TCServerInfoMBean.class), L2MBeanNames.TC_SERVER_INFO);
    mbs.registerMBean(new StandardMBean(server, EnterpriseServerMBean.class), L2MBeanNames.ENTERPRISE_TC_SERVER);
    mbs.registerMBean(new StandardMBean(server, DSOMBean.class), L2MBeanNames.DSO);
    mbs.registerMBean(events, MBeanNames.OPERATOR_EVENTS_PUBLIC);
    for (String address : clientAddresses) {
      ObjectName name = new ObjectName("com.tc:type=Client,address=" + ObjectName.quote(address));
      clients.put(name, new Client(address));
      mbs.registerMBean(new StandardMBean(clients.get(name), DSOClientMBean.class), name);
    }
    connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"
                                                                                        + port + "/jmxrmi"), null, mbs);
    connectorServer.start();
  }

  public Client client(int i) {
    return new ArrayList<Client>(clients.values()).get(i);
  }

  public void close() throws Exception {
    connectorServer.stop();
    UnicastRemoteObject.unexportObject(registry, true);
  }

  public static int freePort() {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
      Thread.sleep(20);
    }
  }

  public static <T> T onEdt(final Callable<T> call) throws Exception {
    final List<T> result = new ArrayList<T>();
    javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          result.add(call.call());
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
    });
    return result.get(0);
  }

  public static <T> List<T> find(Component root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root)) found.add(type.cast(root));
    if (root instanceof Container) {
      for (Component c : ((Container) root).getComponents()) {
        found.addAll(find(c, type));
      }
    }
    return found;
  }
}
