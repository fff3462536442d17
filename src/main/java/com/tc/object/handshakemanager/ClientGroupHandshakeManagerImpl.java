/*
 * Tracks which server groups have not yet acknowledged the client handshake. The set starts with
 * every group on the channel. Each first acknowledgement removes its group and tells every
 * callback how many groups are still waiting.
 */
package com.tc.object.handshakemanager;

import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionManager;
import com.tcclient.cluster.DsoClusterInternalEventsGun;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Handshakes each server group on its own: when a group acknowledges, the callbacks are unpaused for
 * that group, in their order.
 */
public class ClientGroupHandshakeManagerImpl implements ClientHandshakeManager {

  private final TCLogger                            logger;
  private final Collection<ClientHandshakeCallback> callbacks;
  /**
   * Groups still waiting for acknowledgement. After construction it changes only inside
   * acknowledgeHandshake, under the instance lock.
   */
  private final Set<NodeID>                         disconnected;

  public ClientGroupHandshakeManagerImpl(final TCLogger logger, final DSOClientMessageChannel channel,
                                         final ClientHandshakeMessageFactory chmf, final Sink pauseSink,
                                         final SessionManager sessionManager,
                                         final DsoClusterInternalEventsGun dsoClusterEventsGun,
                                         final String clientVersion,
                                         final Collection<ClientHandshakeCallback> callbacks,
                                         final GroupID coordinator) {
    this.logger = logger;
    this.callbacks = callbacks;
    this.disconnected = new HashSet<NodeID>(Arrays.asList(channel.getGroupIDs()));
  }

  /**
   * Synchronized so that the removal, the remaining count and the round of callbacks happen as one
   * step per acknowledgement.
   */
  @Override
  public synchronized void acknowledgeHandshake(final NodeID remoteNode) {
    // A repeated acknowledgement, or one from a node not in the set, does nothing and fires no
    // callbacks.
    if (!disconnected.remove(remoteNode)) return;
    logger.info("Handshake acknowledged by " + remoteNode);
    for (final ClientHandshakeCallback callback : callbacks) {
      // With three groups, the first acknowledgement passes 2 and the last passes 0, once every
      // group has acknowledged.
      callback.unpause(remoteNode, disconnected.size());
    }
  }
}
