// Stand-in for the host's group manager: the managers made with one NodesStore form an in-process cluster; each receiver gets a serialized copy of a message, handed to the request it answers or else to the sink routed for its class.
package com.tc.net.groups;

import com.tc.async.api.Sink;
import com.tc.async.api.StageManager;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.exception.TCRuntimeException;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.NodeID;
import com.tc.net.ServerID;
import com.tc.net.core.security.TCSecurityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TCGroupManagerImpl implements GroupManager {

  private static final TCLogger                   logger    = TCLogging.getLogger(TCGroupManagerImpl.class);

  private final ServerID                          thisNodeID;
  private final NodesStore                        cluster;
  private final Map<String, Sink>                 routes    = new ConcurrentHashMap<String, Sink>();
  private final List<GroupEventsListener>         listeners = new CopyOnWriteArrayList<GroupEventsListener>();
  private final Map<MessageID, GroupResponseImpl> pending   = new ConcurrentHashMap<MessageID, GroupResponseImpl>();

  /**
   * Only thisNodeID and nodesStore are used, so the configuration, stage manager, HTTP sink and
   * security manager have no effect in this stub; membership comes only from the shared
   * NodesStore, whereas the host's group manager finds its peer servers through the configuration
   * and reaches them over the network.
   */
  public TCGroupManagerImpl(L2ConfigurationSetupManager configSetupManager, StageManager stageManager,
                            ServerID thisNodeID, Sink httpSink, NodesStore nodesStore,
                            TCSecurityManager securityManager) {
    this.thisNodeID = thisNodeID;
    this.cluster = nodesStore != null ? nodesStore : new NodesStore();
    synchronized (cluster) {
      cluster.members.add(this);
      for (TCGroupManagerImpl member : cluster.members) {
        if (member != this) member.fireJoined(thisNodeID);
      }
    }
  }

  @Override
  public NodeID getLocalNodeID() {
    return thisNodeID;
  }

  @Override
  public void registerForGroupEvents(GroupEventsListener listener) {
    listeners.add(listener);
    for (TCGroupManagerImpl member : cluster.members) {
      if (member != this) listener.nodeJoined(member.thisNodeID);
    }
  }

  @Override
  public void routeMessages(Class msgClass, Sink sink) {
    routes.put(msgClass.getName(), sink);
  }

  @Override
  public void sendTo(NodeID node, GroupMessage msg) throws GroupException {
    TCGroupManagerImpl member = find(node);
    if (member == null) throw new GroupException("Node " + node + " is not in the cluster of " + thisNodeID);
    member.receive(copyOf(msg), thisNodeID);
  }

  @Override
  public void sendAll(GroupMessage msg) {
    for (TCGroupManagerImpl member : cluster.members) {
      if (member != this) member.receive(copyOf(msg), thisNodeID);
    }
  }

  @Override
  public GroupResponse sendAllAndWaitForResponse(GroupMessage msg) throws GroupException {
    Set<NodeID> others = new HashSet<NodeID>();
    for (TCGroupManagerImpl member : cluster.members) {
      if (member != this) others.add(member.thisNodeID);
    }
    GroupResponseImpl response = new GroupResponseImpl(others);
    pending.put(msg.getMessageID(), response);
    try {
      sendAll(msg);
      response.waitForAllResponses();
    } finally {
      pending.remove(msg.getMessageID());
    }
    return response;
  }

  @Override
  public void zapNode(NodeID nodeID, int type, String reason) {
    logger.warn("Zapping node " + nodeID + " (type " + type + "): " + reason);
    TCGroupManagerImpl zapped = find(nodeID);
    if (zapped == null) return;
    synchronized (cluster) {
      cluster.members.remove(zapped);
    }
    for (TCGroupManagerImpl member : cluster.members) {
      member.fireLeft(nodeID);
      zapped.fireLeft(member.thisNodeID);
    }
  }

  private TCGroupManagerImpl find(NodeID node) {
    for (TCGroupManagerImpl member : cluster.members) {
      if (member.thisNodeID.equals(node)) return member;
    }
    return null;
  }

  private static GroupMessage copyOf(GroupMessage msg) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(msg);
      out.close();
      return (GroupMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new TCRuntimeException("Cannot serialize " + msg, e);
    }
  }

  private void receive(GroupMessage msg, NodeID from) {
    msg.setMessageOrginator(from);
    if (!msg.inResponseTo().isNull()) {
      GroupResponseImpl response = pending.get(msg.inResponseTo());
      if (response != null) {
        response.addResponse(msg);
        return;
      }
    }
    Sink sink = routes.get(msg.getClass().getName());
    if (sink == null) {
      logger.warn("No route on " + thisNodeID + " for " + msg.getClass().getName());
    } else {
      sink.add(msg);
    }
  }

  private void fireJoined(NodeID nodeID) {
    for (GroupEventsListener listener : listeners) {
      listener.nodeJoined(nodeID);
    }
  }

  private void fireLeft(NodeID nodeID) {
    for (GroupResponseImpl response : pending.values()) {
      response.notifyNodeLeft(nodeID);
    }
    for (GroupEventsListener listener : listeners) {
      listener.nodeLeft(nodeID);
    }
  }
}
