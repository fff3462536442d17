// Stand-in for the host's communications manager: its channels have no transport, so they never connect and refuse to send.
package com.tc.net.protocol.tcm;

import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.NetworkStackHarnessFactory;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.net.protocol.transport.HealthCheckerConfig;
import com.tc.net.protocol.transport.ReconnectionRejectedHandler;
import com.tc.object.ClientIDProvider;
import com.tc.object.session.SessionProvider;

import java.util.Map;

public class CommunicationsManagerImpl implements CommunicationsManager {

  /**
   * Every argument is ignored in this stub, whereas the host's communications manager uses them to
   * build the network stack its channels run on.
   */
  public CommunicationsManagerImpl(MessageMonitor monitor, TCMessageRouter messageRouter,
                                   NetworkStackHarnessFactory stackHarnessFactory, ConnectionPolicy connectionPolicy,
                                   int commThreads, HealthCheckerConfig healthCheckerConfig,
                                   Map<TCMessageType, Class> messageTypeClassMapping,
                                   Map<TCMessageType, GeneratedMessageFactory> messageTypeFactoryMapping,
                                   ReconnectionRejectedHandler reconnectionRejectedHandler,
                                   TCSecurityManager securityManager) {
  }

  public ClientMessageChannel createClientChannel(SessionProvider sessionProvider, int maxReconnectTries,
                                                  int socketConnectTimeout,
                                                  final ConnectionAddressProvider addressProvider) {
    return new ClientMessageChannel() {
      @Override
      public boolean isConnected() {
        return false;
      }

      @Override
      public void send(TCMessage message) {
        throw new IllegalStateException("Not connected to " + addressProvider);
      }

      @Override
      public ClientIDProvider getClientIDProvider() {
        return () -> {
          throw new IllegalStateException("Not connected to " + addressProvider);
        };
      }
    };
  }
}
