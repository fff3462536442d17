/*
 * Starts L2 management for tests from a temporary properties file. Before starting it, the
 * constructor registers the DSO bean and one client bean per address on its MBean server, so admin
 * models and panels can connect. Tests change the pending map and the client flags from their own
 * thread while JMX and Swing threads read them. The static helpers poll conditions, run work on
 * the Swing event thread and search component trees; close disconnects the models, stops
 * management and deletes the file.
 */
package com.tc.admin;

import com.tc.admin.model.ClusterModel;
import com.tc.config.HaConfigImpl;
import com.tc.config.schema.setup.ConfigurationSetupException;
import com.tc.config.schema.setup.L2ConfigurationSetupManagerImpl;
import com.tc.lang.TCThreadGroup;
import com.tc.logging.TCLogging;
import com.tc.management.L2Management;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.L2State;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TCServerInfo;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.objectserver.impl.EnterpriseAADSOServerBuilder;
import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.server.TCServerImpl;
import com.tc.stats.api.DSOClientMBean;
import com.tc.stats.api.DSOMBean;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.swing.SwingUtilities;

/**
 * The management the enterprise server builder makes for server-1 on a free port, over a settings
 * file of the groups server-1,beta and gamma; beta answers. It also serves the DSO and client beans.
 */
public class JmxFixture implements AutoCloseable {
  /**
   * The port is probed before construction, so another process may take it before
   * management.start.
   */
  public final int port = freePort();
  public final List<Client> clients = new ArrayList<Client>();
  private final List<ClusterModel> models = new ArrayList<ClusterModel>();
  /**
   * Dso returns this live map, so entries a test adds appear in the next call.
   */
  public final Map<ObjectName, Long> pending = new LinkedHashMap<ObjectName, Long>();
  private final File settings = File.createTempFile("server", ".properties");
  private final L2Management management;

  private class Dso implements DSOMBean {
    public ObjectName[] getClients() { return clients.stream().map(c -> c.name).toArray(ObjectName[]::new); }
    public Map<ObjectName, Long> getAllPendingTransactionsCount() { return pending; }
    public List<TerracottaOperatorEvent> getOperatorEvents() { return null; }
  }

  public static class Client implements DSOClientMBean {
    final String address;
    public final ObjectName name;
    /**
     * Volatile because these flags are set on JMX threads and read by test threads.
     */
    public volatile boolean killed;
    public volatile boolean reloaded;
    public volatile String reloadError;
    Client(String address) throws Exception {
      this.address = address;
      // quote is needed because a host:port address contains a colon, which an unquoted ObjectName
      // value may not hold.
      name = new ObjectName("com.tc:type=Client,address=" + ObjectName.quote(address));
    }
    public String getRemoteAddress() { return address; }
    public void killClient() { killed = true; }
    public String takeThreadDump(long requestMillis) { return address + " threads"; }
    public void reloadConfiguration() throws ConfigurationSetupException {
      // The flag is set before the optional failure, so a test sees the attempt either way.
      reloaded = true;
      if (reloadError != null) throw new ConfigurationSetupException(reloadError);
    }
  }

  public void event(String message) throws Exception {
    ((TerracottaOperatorEventsMBean) management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC,
                                                          TerracottaOperatorEventsMBean.class))
        .logOperatorEvent(new TerracottaOperatorEvent(message));
  }

  public void groups(String groups) throws Exception {
    // Overwrites the whole file; the constructor writes it before the config manager reads it.
    Files.write(settings.toPath(), ("l2.name=server-1\ngroups=" + groups).getBytes(StandardCharsets.UTF_8));
  }

  public JmxFixture(String... clientAddresses) throws Exception {
    groups("server-1,beta;gamma");
    L2ConfigurationSetupManagerImpl config = new L2ConfigurationSetupManagerImpl(settings);
    TCServerImpl server = new TCServerImpl(config, new TCThreadGroup("test"), null);
    management = new EnterpriseAADSOServerBuilder(new HaConfigImpl(config), TCLogging.getLogger("test"), server, null,
                                                  config.dsoL2Config())
        .createL2Management(new TCServerInfo(server, new L2State()), null, null, null, config, null,
                            InetAddress.getLoopbackAddress(), port, null, "beta"::equals, null);
    // Beans are registered before start, so they exist when the first model connects.
    management.getMBeanServer().registerMBean(new StandardMBean(new Dso(), DSOMBean.class), L2MBeanNames.DSO);
    for (String address : clientAddresses) {
      Client c = new Client(address);
      clients.add(c);
      management.getMBeanServer().registerMBean(new StandardMBean(c, DSOClientMBean.class), c.name);
    }
    management.start();
  }

  public <M extends ClusterModel> M connect(M model) throws Exception {
    model.setPort(port);
    models.add(model);
    model.connect();
    // Waits up to the waitFor limit for the model to be ready; models added here are disconnected
    // by close.
    waitFor(model::isReady);
    return model;
  }

  public void close() throws Exception {
    models.forEach(ClusterModel::disconnect);
    management.stop();
    settings.delete();
  }

  public static int freePort() throws Exception {
    // Port 0 asks the OS for any free port; the socket is closed on return, so the port is known
    // to be free only at that moment.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // Polls every 20 ms for at most 15 s; an exception from the condition ends the wait at once.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(20);
    }
  }

  public static <T> T onEdt(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<T>(call);
    // invokeAndWait blocks until the task has run, and get then returns its result or throws its
    // failure wrapped in ExecutionException. Calling this from the event thread itself throws an
    // Error.
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  public static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Searches depth-first and includes the root itself; results come in the order the components
   * are found.
   */
  public static <T> List<T> find(Component root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root)) found.add(type.cast(root));
    for (Component c : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
      found.addAll(find(c, type));
    }
    return found;
  }
}
