// Stand-in for the host's source of client connection identities.
package com.tc.net.protocol.transport;

public interface ConnectionIDFactory {

  void registerForConnectionIDEvents(ConnectionIDFactoryListener listener);
}
