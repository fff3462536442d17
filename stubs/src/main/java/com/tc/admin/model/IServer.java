// Stand-in for the host console's server.
package com.tc.admin.model;

import java.util.Map;

public interface IServer extends IClusterNode {

  Map<IClient, Long> getAllPendingTransactionsCount();
}
