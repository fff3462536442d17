// Stand-in for the host's management bean of the object server.
package com.tc.stats;

import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.core.impl.ServerManagementContext;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.storage.api.OffheapStats;
import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.operatorevent.TerracottaOperatorEventHistoryProvider;
import com.tc.stats.api.DSOMBean;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class DSO extends StandardMBean implements DSOMBean {

  private final TerracottaOperatorEventHistoryProvider operatorEventHistoryProvider;

  public DSO(ServerManagementContext managementContext, ServerConfigurationContext configContext,
             MBeanServer mbeanServer, GCStatsEventPublisher gcStatsPublisher,
             TerracottaOperatorEventHistoryProvider operatorEventHistoryProvider, OffheapStats offheapStats)
      throws NotCompliantMBeanException {
    super(DSOMBean.class);
    this.operatorEventHistoryProvider = operatorEventHistoryProvider;
  }

  @Override
  public List<TerracottaOperatorEvent> getOperatorEvents() {
    return operatorEventHistoryProvider.getOperatorEvents();
  }

  // The host's client channels are not here, so the server lists no clients.
  @Override
  public ObjectName[] getClients() {
    return new ObjectName[0];
  }

  @Override
  public Map<ObjectName, Long> getAllPendingTransactionsCount() {
    return Collections.emptyMap();
  }
}
