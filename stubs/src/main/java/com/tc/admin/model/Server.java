// Stand-in for the host console's server: the one server its cluster model is connected to.
package com.tc.admin.model;

import java.util.Map;

public class Server implements IServer {

  protected final ClusterModel clusterModel;
  private final String         name;

  public Server(ClusterModel clusterModel, String name) {
    this.clusterModel = clusterModel;
    this.name = name;
  }

  public Map<IClient, Long> getAllPendingTransactionsCount() {
    return clusterModel.getAllPendingTransactionsCount();
  }

  public String toString() {
    return name;
  }
}
