// Stand-in for the host's client management: an MBean server holding the client's operator events bean.
package com.tc.management;

import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.OperatorEventsBean;
import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.object.DistributedObjectClient;
import com.tc.object.config.MBeanSpec;
import com.tc.object.logging.InstrumentationLogger;
import com.tc.object.logging.RuntimeLogger;
import com.tc.statistics.StatisticsAgentSubSystem;

import java.io.IOException;

import javax.management.JMException;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

public class L1Management {

  private final MBeanServer mBeanServer = MBeanServerFactory.newMBeanServer();

  public L1Management(TunnelingEventHandler teh, StatisticsAgentSubSystem statisticsAgentSubSystem,
                      RuntimeLogger runtimeLogger, InstrumentationLogger instrumentationLogger, String rawConfigText,
                      DistributedObjectClient distributedObjectClient, MBeanSpec[] mBeanSpecs) {
    try {
      // Only the operator events bean is registered here. The other constructor arguments, which
      // the host's client management uses for its other beans, are ignored.
      mBeanServer.registerMBean(new OperatorEventsBean(), MBeanNames.OPERATOR_EVENTS_PUBLIC);
    } catch (JMException e) {
      throw new IllegalStateException(e);
    }
  }

  public Object findMBean(ObjectName name, Class type) throws IOException {
    if (!mBeanServer.isRegistered(name)) throw new IOException("No management bean " + name);
    return JMX.newMBeanProxy(mBeanServer, name, type, true);
  }
}
