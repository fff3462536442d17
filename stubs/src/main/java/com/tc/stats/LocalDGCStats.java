// Stand-in for the host's management bean of this server's garbage collection statistics.
package com.tc.stats;

import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

public class LocalDGCStats extends StandardMBean implements LocalDGCStatsMBean {

  private final GCStatsEventPublisher gcStatsPublisher;

  public LocalDGCStats(GCStatsEventPublisher gcStatsPublisher) throws NotCompliantMBeanException {
    super(LocalDGCStatsMBean.class);
    this.gcStatsPublisher = gcStatsPublisher;
  }

  @Override
  public long getCompletedCycles() {
    return gcStatsPublisher == null ? 0 : gcStatsPublisher.getCompletedCycles();
  }
}
