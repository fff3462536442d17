/*
 * Calls the client bean's reloadConfiguration operation over the cluster model's JMX connection
 * and reports any failure as a ConfigurationSetupException.
 */
package com.tc.admin.model;

import com.tc.config.schema.setup.ConfigurationSetupException;

import javax.management.MBeanException;
import javax.management.ObjectName;

/**
 * A client that reloads its configuration through its client bean.
 */
public class EnterpriseDSOClient extends DSOClient {
  public EnterpriseDSOClient(ClusterModel clusterModel, ObjectName beanName, String remoteAddress) {
    super(clusterModel, beanName, remoteAddress);
  }

  public void reloadConfiguration() throws ConfigurationSetupException {
    try {
      clusterModel.getConnection().invoke(beanName, "reloadConfiguration", null, null);
    } catch (Exception e) {
      // An MBeanException wraps what the bean threw, so it is unwrapped first. A
      // ConfigurationSetupException passes through unchanged; anything else is wrapped, and a null
      // message becomes the text null.
      Throwable cause = e instanceof MBeanException ? ((MBeanException) e).getTargetException() : e;
      if (cause instanceof ConfigurationSetupException) throw (ConfigurationSetupException) cause;
      throw new ConfigurationSetupException(String.valueOf(cause.getMessage()), cause);
    }
  }
}
