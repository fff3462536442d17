package com.tc.admin;

import com.tc.admin.model.ClusterModel;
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
import java.util.concurrent.FutureTask;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.swing.SwingUtilities;

/**
 * A JMX connector server on a free port serving the beans the cluster model reads.
 */
public class JmxFixture implements AutoCloseable {
  public final int port = freePort();
  public final List<Client> clients = new ArrayList<Client>();
  private final List<ClusterModel> models = new ArrayList<ClusterModel>();
  public final Map<ObjectName, Long> pending = new LinkedHashMap<ObjectName, Long>();
  private final NotificationBroadcasterSupport events = new NotificationBroadcasterSupport();
  private long eventSeq;
  public volatile TopologyReloadStatus reloadStatus = TopologyReloadStatus.TOPOLOGY_UNCHANGED;
  private final MBeanServer mbs = MBeanServerFactory.newMBeanServer();
  private final Registry registry = LocateRegistry.createRegistry(port);
  private final JMXConnectorServer connectorServer;

  public interface EnterpriseServerMBean {
    TopologyReloadStatus reloadConfiguration() throws ConfigurationSetupException;
  }

  public class Server implements TCServerInfoMBean, EnterpriseServerMBean, DSOMBean {
    public String getL2Identifier() { return "server-1"; }
    public String getState() { return "ACTIVE-COORDINATOR"; }
    public String takeThreadDump(long requestMillis) { return "server threads"; }
    public TopologyReloadStatus reloadConfiguration() { return reloadStatus; }
    public ObjectName[] getClients() { return clients.stream().map(c -> c.name).toArray(ObjectName[]::new); }
    public Map<ObjectName, Long> getAllPendingTransactionsCount() { return pending; }
    public List<TerracottaOperatorEvent> getOperatorEvents() { return null; }
  }

  public static class Client implements DSOClientMBean {
    final String address;
    public final ObjectName name;
    public volatile boolean killed;
    public volatile boolean reloaded;
    public volatile String reloadError;
    Client(String address) throws Exception {
      this.address = address;
      name = new ObjectName("com.tc:type=Client,address=" + ObjectName.quote(address));
    }
    public String getRemoteAddress() { return address; }
    public void killClient() { killed = true; }
    public String takeThreadDump(long requestMillis) { return address + " threads"; }
    public void reloadConfiguration() throws ConfigurationSetupException {
      reloaded = true;
      if (reloadError != null) throw new ConfigurationSetupException(reloadError);
    }
  }

  public void event(String message) {
    Notification n = new Notification("operator event", MBeanNames.OPERATOR_EVENTS_PUBLIC, ++eventSeq);
    n.setUserData(new TerracottaOperatorEvent(message));
    events.sendNotification(n);
  }

  public JmxFixture(String... clientAddresses) throws Exception {
    Server server = new Server();
    mbs.registerMBean(new StandardMBean(server, TCServerInfoMBean.class), L2MBeanNames.TC_SERVER_INFO);
    mbs.registerMBean(new StandardMBean(server, EnterpriseServerMBean.class), L2MBeanNames.ENTERPRISE_TC_SERVER);
    mbs.registerMBean(new StandardMBean(server, DSOMBean.class), L2MBeanNames.DSO);
    mbs.registerMBean(new StandardEmitterMBean(server, DSOMBean.class, events), MBeanNames.OPERATOR_EVENTS_PUBLIC);
    for (String address : clientAddresses) {
      Client c = new Client(address);
      clients.add(c);
      mbs.registerMBean(new StandardMBean(c, DSOClientMBean.class), c.name);
    }
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
    connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, mbs);
    connectorServer.start();
  }

  public <M extends ClusterModel> M connect(M model) throws Exception {
    model.setPort(port);
    models.add(model);
    model.connect();
    waitFor(model::isReady);
    return model;
  }

  public void close() throws Exception {
    models.forEach(ClusterModel::disconnect);
    connectorServer.stop();
    UnicastRemoteObject.unexportObject(registry, true);
  }

  public static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(20);
    }
  }

  public static <T> T onEdt(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<T>(call);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  public static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  public static <T> List<T> find(Component root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root)) found.add(type.cast(root));
    for (Component c : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
      found.addAll(find(c, type));
    }
    return found;
  }
}
