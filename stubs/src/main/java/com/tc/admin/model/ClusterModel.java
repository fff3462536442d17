// Stand-in for the host console's cluster model: talks JMX to the server at host:port, which it shows as a one-server group and the active coordinator, with the clients that server lists.
package com.tc.admin.model;

import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TCServerInfoMBean;
import com.tc.stats.api.DSOClientMBean;
import com.tc.stats.api.DSOMBean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class ClusterModel implements IClusterModel {

  private final PropertyChangeSupport      pcs                    = new PropertyChangeSupport(this);
  private final List<NotificationListener> operatorEventListeners = new CopyOnWriteArrayList<NotificationListener>();
  private final Map<ObjectName, IClient>   clients                = new HashMap<ObjectName, IClient>();
  private final ExecutorService            executor               = Executors.newCachedThreadPool(new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "ClusterModel");
      t.setDaemon(true);
      return t;
    }
  });
  private String                           host                   = "localhost";
  private int                              port                   = 9520;
  private boolean                          autoConnect;
  private boolean                          connected;
  private boolean                          ready;
  private JMXConnector                     connector;
  private volatile MBeanServerConnection   connection;
  private volatile IServer                 server;

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  public synchronized String getHost() {
    return host;
  }

  public synchronized void setHost(String host) {
    this.host = host;
  }

  public synchronized int getPort() {
    return port;
  }

  public synchronized void setPort(int port) {
    this.port = port;
  }

  public boolean isAutoConnect() {
    return autoConnect;
  }

  public void setAutoConnect(boolean autoConnect) {
    boolean old = this.autoConnect;
    this.autoConnect = autoConnect;
    pcs.firePropertyChange("autoConnect", old, autoConnect);
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isReady() {
    return ready;
  }

  public void setPollPeriod(int seconds) {
  }

  public void setPollTimeout(int seconds) {
  }

  public void refreshCachedCredentials() {
    // This stand-in connects without credentials.
  }

  public JMXConnector openConnector() throws IOException {
    return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + getHost() + ":"
                                                         + getPort() + "/jmxrmi"));
  }

  public void connect() {
    if (isConnected()) return;
    executor.execute(new Runnable() {
      public void run() {
        try {
          setJMXConnector(openConnector());
        } catch (Exception e) {
          pcs.firePropertyChange(PROP_CONNECT_ERROR, null, e);
        }
      }
    });
  }

  public void setJMXConnector(JMXConnector jmxc) throws IOException {
    synchronized (this) {
      if (connector != null) {
        jmxc.close();
        return;
      }
      connector = jmxc;
      connection = jmxc.getMBeanServerConnection();
    }
    jmxc.addConnectionNotificationListener(new NotificationListener() {
      public void handleNotification(Notification n, Object handback) {
        if (JMXConnectionNotification.FAILED.equals(n.getType()) || JMXConnectionNotification.CLOSED.equals(n.getType())) {
          if (connectorIs(handback)) disconnect();
        }
      }
    }, null, jmxc);
    setConnected(true);
    try {
      if (connection.isRegistered(L2MBeanNames.TC_SERVER_INFO)) {
        server = createServer(JMX.newMBeanProxy(connection, L2MBeanNames.TC_SERVER_INFO, TCServerInfoMBean.class)
            .getL2Identifier());
        for (NotificationListener l : operatorEventListeners) {
          listenToOperatorEvents(l);
        }
        setReady(true);
      }
    } catch (IOException e) {
      disconnect();
      throw e;
    }
  }

  private synchronized boolean connectorIs(Object c) {
    return connector == c;
  }

  public void disconnect() {
    JMXConnector c;
    synchronized (this) {
      c = connector;
      connector = null;
      connection = null;
      server = null;
      clients.clear();
    }
    setReady(false);
    setConnected(false);
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        // Already gone.
      }
    }
  }

  private void setConnected(boolean connected) {
    boolean old = this.connected;
    this.connected = connected;
    pcs.firePropertyChange(PROP_CONNECTED, old, connected);
  }

  private void setReady(boolean ready) {
    boolean old = this.ready;
    this.ready = ready;
    pcs.firePropertyChange(PROP_READY, old, ready);
  }

  public String getConnectErrorMessage(Exception e) {
    Throwable root = e;
    while (root.getCause() != null) {
      root = root.getCause();
    }
    String reason = root.getMessage() != null ? root.getMessage() : root.getClass().getSimpleName();
    return "Cannot connect to " + getHost() + ":" + getPort() + ": " + reason;
  }

  MBeanServerConnection getConnection() {
    return connection;
  }

  protected IServer createServer(String name) {
    return new Server(this, name);
  }

  protected IClient createClient(ObjectName beanName, String remoteAddress) {
    return new DSOClient(this, beanName, remoteAddress);
  }

  public IServerGroup[] getServerGroups() {
    final IServer s = server;
    if (s == null) return new IServerGroup[0];
    return new IServerGroup[] { new IServerGroup() {
      public IServer[] getMembers() {
        return new IServer[] { s };
      }
    } };
  }

  public IServer getActiveCoordinator() {
    return server;
  }

  private synchronized IClient client(ObjectName beanName) {
    IClient client = clients.get(beanName);
    if (client == null) {
      String addr = JMX.newMBeanProxy(connection, beanName, DSOClientMBean.class).getRemoteAddress();
      clients.put(beanName, client = createClient(beanName, addr));
    }
    return client;
  }

  public IClient[] getClients() {
    List<IClient> list = new ArrayList<IClient>();
    MBeanServerConnection conn = connection;
    try {
      if (conn != null && conn.isRegistered(L2MBeanNames.DSO)) {
        for (ObjectName name : JMX.newMBeanProxy(conn, L2MBeanNames.DSO, DSOMBean.class).getClients()) {
          list.add(client(name));
        }
      }
    } catch (IOException e) {
      // The connection is gone: no clients.
    }
    return list.toArray(new IClient[list.size()]);
  }

  Map<IClient, Long> getAllPendingTransactionsCount() {
    Map<IClient, Long> result = new LinkedHashMap<IClient, Long>();
    Map<ObjectName, Long> counts = JMX.newMBeanProxy(connection, L2MBeanNames.DSO, DSOMBean.class)
        .getAllPendingTransactionsCount();
    for (Map.Entry<ObjectName, Long> e : counts.entrySet()) {
      result.put(client(e.getKey()), e.getValue());
    }
    return result;
  }

  public Map<IClusterNode, Future<String>> takeThreadDump() {
    Map<IClusterNode, Future<String>> dumps = new LinkedHashMap<IClusterNode, Future<String>>();
    IServer s = server;
    if (s != null) dumps.put(s, dump(L2MBeanNames.TC_SERVER_INFO));
    for (IClient client : getClients()) {
      dumps.put(client, dump(((DSOClient) client).beanName));
    }
    return dumps;
  }

  public Map<IClusterNode, Future<String>> takeClusterDump() {
    // Returns the same thread dumps as takeThreadDump, unlike the host's model, whose cluster dump
    // asks each node for a dump of its cluster state.
    return takeThreadDump();
  }

  private Future<String> dump(final ObjectName beanName) {
    final MBeanServerConnection conn = connection;
    return executor.submit(new Callable<String>() {
      public String call() throws Exception {
        return (String) conn.invoke(beanName, "takeThreadDump", new Object[] { System.currentTimeMillis() },
                                    new String[] { long.class.getName() });
      }
    });
  }

  public void addOperatorEventsListener(NotificationListener listener) {
    operatorEventListeners.add(listener);
    if (isReady()) listenToOperatorEvents(listener);
  }

  private void listenToOperatorEvents(NotificationListener listener) {
    try {
      connection.addNotificationListener(MBeanNames.OPERATOR_EVENTS_PUBLIC, listener, null, null);
    } catch (Exception e) {
      // The server has no operator events bean.
    }
  }

  public String toString() {
    return getHost() + ":" + getPort();
  }
}
