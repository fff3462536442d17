// Stand-in for the host console's client: the client bean the server lists.
package com.tc.admin.model;

import com.tc.stats.api.DSOClientMBean;

import javax.management.JMX;
import javax.management.ObjectName;

public class DSOClient implements IClient {

  protected final ClusterModel clusterModel;
  protected final ObjectName   beanName;
  private final String         remoteAddress;

  public DSOClient(ClusterModel clusterModel, ObjectName beanName, String remoteAddress) {
    this.clusterModel = clusterModel;
    this.beanName = beanName;
    this.remoteAddress = remoteAddress;
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  public void killClient() {
    JMX.newMBeanProxy(clusterModel.getConnection(), beanName, DSOClientMBean.class).killClient();
  }

  public String toString() {
    return remoteAddress;
  }
}
