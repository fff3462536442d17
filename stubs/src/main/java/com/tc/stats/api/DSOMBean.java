// Stand-in for the host's management interface of the object server.
package com.tc.stats.api;

import com.tc.operatorevent.TerracottaOperatorEvent;

import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

public interface DSOMBean {

  List<TerracottaOperatorEvent> getOperatorEvents();

  ObjectName[] getClients();

  Map<ObjectName, Long> getAllPendingTransactionsCount();
}
