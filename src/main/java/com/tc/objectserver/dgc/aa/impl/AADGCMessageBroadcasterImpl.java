/*
 * Delivers group messages both to this server's own stages and, through the active-server group
 * manager, to the other groups, so the local group takes part in every broadcast as if it were
 * remote. initializeContext must run before any send: it stores the group manager and records the
 * sink that local delivery uses for each message class name. sendAllAndWaitForResponse registers a
 * response holder in the pending map under the request's message ID. The local reply, recognised
 * by its inResponseTo ID, is handed to that holder, which merges it with the remote replies and
 * releases the waiting sender.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.EventContext;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.GroupManager;
import com.tc.net.groups.GroupMessage;
import com.tc.net.groups.GroupResponse;
import com.tc.net.groups.MessageID;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.objectserver.dgc.aa.msg.AADGCMessage;
import com.tc.objectserver.dgc.aa.msg.DeleteCompleteMessage;
import com.tc.util.tickertoken.EnterpriseTickerTokenMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AADGCMessageBroadcasterImpl implements AADGCMessageBroadcaster, PostInit {

  private static final TCLogger logger = TCLogging.getLogger(AADGCMessageBroadcasterImpl.class);

  private final GroupID                        thisGroupID;
  /**
   * Holders for requests still waiting for their local reply, keyed by request message ID;
   * sendLocal removes an entry when the matching reply passes through it.
   */
  private final Map<MessageID, GroupResponseImpl> pending = new ConcurrentHashMap<MessageID, GroupResponseImpl>();
  /**
   * Keyed by class name because sendLocal looks up msg.getClass().getName(), so only the exact
   * classes routed in initializeContext are found, not their subclasses.
   */
  private final Map<String, Sink>              routes  = new ConcurrentHashMap<String, Sink>();
  private GroupManager                         groupManager;

  public AADGCMessageBroadcasterImpl(GroupID thisGroupID) {
    this.thisGroupID = thisGroupID;
  }

  public void initializeContext(ConfigurationContext context) {
    EnterpriseServerConfigurationContext escc = (EnterpriseServerConfigurationContext) context;
    this.groupManager = escc.getActiveServerGroupManager();
    routeMessages(groupManager, EnterpriseTickerTokenMessage.class, escc
        .getStage("aa_ticker_token_message_stage").getSink());
    routeMessages(groupManager, AADGCMessage.class, escc
        .getStage("aa_dgc__message_stage").getSink());
    routeMessages(groupManager, DeleteCompleteMessage.class, escc
        .getStage("aa_delete_complete_message_stage").getSink());
  }
  
  /**
   * Registers the sink with the group manager for remote delivery and records it so that local
   * delivery reaches the same stage.
   */
  private void routeMessages(GroupManager gm, Class msgClass, Sink sink) {
    gm.routeMessages(msgClass, sink);
    routes.put(msgClass.getName(), sink);
  }  

  public GroupResponse sendAllAndWaitForResponse(GroupMessage msg) throws GroupException {
    GroupResponseImpl response = new GroupResponseImpl(msg.getMessageID());
    // Registered before sendLocal because the local stage may answer on another thread, and that
    // reply removes this entry; a holder put in afterwards would not be there when the reply
    // arrives.
    pending.put(msg.getMessageID(), response);
    sendLocal(msg);
    try {
      // Blocks for the other groups' replies; a GroupException is logged and rethrown, and the
      // local reply is then not waited for.
      GroupResponse fromOtherGroups = groupManager.sendAllAndWaitForResponse(msg);
      response.addAllResponsesFromOtherGroups(fromOtherGroups);
    } catch (GroupException e) {
      logger.warn("Error sending messages to other nodes : ", e);
      throw e;
    }
    // The local reply may come before or after the remote ones; waiting here makes sure the
    // returned response always contains it.
    response.waitForLocalResponse();
    return response;
  }

  public void sendTo(GroupID destination, GroupMessage msg) throws GroupException {
    // The own group is reached through its local stages instead of the group manager.
    if(thisGroupID.equals(destination)) {
      sendLocal(msg);
    } else {
      groupManager.sendTo(destination, msg);
    }
  }

  public void sendAll(GroupMessage msg) {
    sendLocal(msg);
    groupManager.sendAll(msg);
  }

  private void sendLocal(GroupMessage msg) {
    MessageID responseFor = msg.inResponseTo();
    // A null inResponseTo marks a new request, which goes to the stage routed for its class; any
    // other value is this server's reply to its own request and completes the pending holder.
    if (responseFor.isNull()) {
      Sink s = routes.get(msg.getClass().getName());
      if(s == null) { throw new AssertionError("No routes found for  : " + msg.getClass().getName()); }
      // The cast requires every routed message class to be an EventContext.
      s.add((EventContext) msg);
    } else {
      GroupResponseImpl response = pending.remove(responseFor);
      assert response != null;
      response.localResponse(msg);
    }
  }

  /**
   * Gathers the replies to one request; every method except toString is synchronized on the
   * instance, and localResponse wakes waitForLocalResponse through notifyAll.
   */
  private static final class GroupResponseImpl implements GroupResponse {

    private final MessageID           requestID;
    private final List<GroupMessage>  responses = new ArrayList<GroupMessage>();
    private boolean                   receivedLocal = false;

    public GroupResponseImpl(MessageID messageID) {
      this.requestID = messageID;
    }

    public synchronized void localResponse(GroupMessage msg) {
      responses.add(msg);
      receivedLocal = true;
      this.notifyAll();
    }

    public synchronized void waitForLocalResponse() {
      // Looped so that a wake-up without a local reply goes back to waiting.
      while (!receivedLocal) {
        try {
          wait();
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
    }

    public synchronized void addAllResponsesFromOtherGroups(GroupResponse fromOtherGroups) {
      responses.addAll(fromOtherGroups.getResponses());
    }

    /**
     * Linear scan that returns the first reply whose sender equals nodeID, or null with a warning
     * if there is none.
     */
    public synchronized GroupMessage getResponse(NodeID nodeID) {
      for (Iterator<GroupMessage> i = responses.iterator(); i.hasNext();) {
        GroupMessage msg = i.next();
        if (nodeID.equals(msg.messageFrom())) { return msg; }
      }
      logger.warn("Missing response message from " + nodeID);
      return null;
    }

    /**
     * Returns the live list and not a copy.
     */
    public synchronized List getResponses() {
      return responses;
    }

    public String toString() {
      return this.getClass().getName() + " [" + requestID + "] ";
    }

  }

}
