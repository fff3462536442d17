// Stand-in for the host's client seen by management.
package com.tc.management;

import com.tc.net.core.ConnectionAddressProvider;

public interface TCClient {

  void addServerConfigurationChangedListeners(ConnectionAddressProvider provider);
}
