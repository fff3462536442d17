package com.tc.net.protocol.clientgroup;

import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.object.session.SessionProvider;

/**
 * Communications manager that opens one channel over several server groups.
 */
public interface ClientGroupCommunicationsManager extends CommunicationsManager {

  /**
   * One address provider per server group, in the order of the configuration.
   */
  ClientGroupMessageChannel createClientGroupChannel(SessionProvider sessionProvider, int maxReconnectTries,
                                                     int socketConnectTimeout,
                                                     ConnectionAddressProvider[] addressProviders);
}
