// Stand-in for the host's client management: looks management beans up in the platform bean server.
package com.tc.management;

import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.object.DistributedObjectClient;
import com.tc.object.config.MBeanSpec;
import com.tc.object.logging.InstrumentationLogger;
import com.tc.object.logging.RuntimeLogger;
import com.tc.statistics.StatisticsAgentSubSystem;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class L1Management {

  public L1Management(TunnelingEventHandler teh, StatisticsAgentSubSystem statisticsAgentSubSystem,
                      RuntimeLogger runtimeLogger, InstrumentationLogger instrumentationLogger, String rawConfigText,
                      DistributedObjectClient distributedObjectClient, MBeanSpec[] mBeanSpecs) {
  }

  public Object findMBean(ObjectName name, Class type) throws IOException {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    if (!server.isRegistered(name)) throw new IOException("No management bean " + name);
    return JMX.newMBeanProxy(server, name, type);
  }
}
