/*
 * Overrides the base model's two factory methods, so the servers and clients built through them
 * are the enterprise kinds that can reload their configuration.
 */
package com.tc.admin.model;

import javax.management.ObjectName;

/**
 * The operations console's cluster model: its servers and clients can reload their configuration.
 */
public class EnterpriseClusterModel extends ClusterModel {
  @Override
  protected IServer createServer(String name) {
    return new EnterpriseServer(this, name);
  }

  @Override
  protected IClient createClient(ObjectName beanName, String remoteAddress) {
    return new EnterpriseDSOClient(this, beanName, remoteAddress);
  }
}
