/*
 * Builds client group channels out of ordinary client channels made by the inherited
 * createClientChannel. Every such channel shares this manager's monitor, router, stack harness,
 * connection policy, health checker, message mappings and security manager.
 * createClientGroupChannel makes one channel per address provider and gives each a GroupID
 * matching its position. It then wraps them together in a ClientGroupMessageChannelImpl.
 */
package com.tc.net.protocol.clientgroup;

import com.tc.net.GroupID;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.NetworkStackHarnessFactory;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.CommunicationsManagerImpl;
import com.tc.net.protocol.tcm.GeneratedMessageFactory;
import com.tc.net.protocol.tcm.MessageMonitor;
import com.tc.net.protocol.tcm.TCMessageRouter;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.net.protocol.transport.HealthCheckerConfig;
import com.tc.net.protocol.transport.ReconnectionRejectedHandler;
import com.tc.object.session.SessionProvider;

import java.util.Map;

/**
 * Opens a channel per server group, with the same transport parts and security manager for all.
 */
public class ClientGroupCommunicationsManagerImpl extends CommunicationsManagerImpl implements
    ClientGroupCommunicationsManager {

  public ClientGroupCommunicationsManagerImpl(final MessageMonitor monitor, final TCMessageRouter messageRouter,
                                              final NetworkStackHarnessFactory stackHarnessFactory,
                                              final ConnectionPolicy connectionPolicy, final int commThreads,
                                              final HealthCheckerConfig healthCheckerConfig,
                                              final Map<TCMessageType, Class> messageTypeClassMapping,
                                              final Map<TCMessageType, GeneratedMessageFactory> messageTypeFactoryMapping,
                                              final ReconnectionRejectedHandler reconnectionRejectedHandler,
                                              final TCSecurityManager securityManager) {
    // All settings go to the superclass and nothing is held here, so every channel created later
    // sees the same ones.
    super(monitor, messageRouter, stackHarnessFactory, connectionPolicy, commThreads, healthCheckerConfig,
          messageTypeClassMapping, messageTypeFactoryMapping, reconnectionRejectedHandler, securityManager);
  }

  /**
   * The groups are numbered from 0 in the order of the providers.
   */
  @Override
  public ClientGroupMessageChannel createClientGroupChannel(final SessionProvider sessionProvider,
                                                            final int maxReconnectTries,
                                                            final int socketConnectTimeout,
                                                            final ConnectionAddressProvider[] addressProviders) {
    // Two arrays of equal length, paired by index, as ClientGroupMessageChannelImpl pairs them.
    final GroupID[] groupIDs = new GroupID[addressProviders.length];
    final ClientMessageChannel[] channels = new ClientMessageChannel[addressProviders.length];
    for (int i = 0; i < addressProviders.length; i++) {
      // Example: three providers give GroupIDs 0, 1 and 2, with channel 1 built on provider 1.
      // GroupID 0, the first, becomes the coordinator.
      groupIDs[i] = new GroupID(i);
      // Every group channel gets the same session provider, reconnect limit and connect timeout.
      channels[i] = createClientChannel(sessionProvider, maxReconnectTries, socketConnectTimeout, addressProviders[i]);
    }
    return new ClientGroupMessageChannelImpl(groupIDs, channels);
  }
}
