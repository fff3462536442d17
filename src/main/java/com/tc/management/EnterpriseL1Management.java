/*
 * Subclass of L1Management that passes every constructor argument through unchanged and overrides
 * nothing, so it behaves exactly like its base.
 */
package com.tc.management;

import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.object.DistributedObjectClient;
import com.tc.object.config.MBeanSpec;
import com.tc.object.logging.InstrumentationLogger;
import com.tc.object.logging.RuntimeLogger;
import com.tc.statistics.StatisticsAgentSubSystem;

/**
 * Management of a client of several server groups.
 */
public class EnterpriseL1Management extends L1Management {

  public EnterpriseL1Management(final TunnelingEventHandler teh,
                                final StatisticsAgentSubSystem statisticsAgentSubSystem,
                                final RuntimeLogger runtimeLogger, final InstrumentationLogger instrumentationLogger,
                                final String rawConfigText, final DistributedObjectClient distributedObjectClient,
                                final MBeanSpec[] mBeanSpecs) {
    // Arguments go to the base constructor in the order they are received. The subclass keeps no
    // state of its own, so any construction failure comes from the base.
    super(teh, statisticsAgentSubSystem, runtimeLogger, instrumentationLogger, rawConfigText,
          distributedObjectClient, mBeanSpecs);
  }
}
