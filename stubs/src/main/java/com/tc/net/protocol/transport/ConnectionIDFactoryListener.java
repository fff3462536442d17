// Stand-in for the host's listener to client connections coming and going.
package com.tc.net.protocol.transport;

public interface ConnectionIDFactoryListener {

  void connectionIDCreated(ConnectionID connectionID);

  void connectionIDDestroyed(ConnectionID connectionID);
}
