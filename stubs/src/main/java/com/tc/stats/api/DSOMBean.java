// Stand-in for the host's management interface of the object server.
package com.tc.stats.api;

import com.tc.operatorevent.TerracottaOperatorEvent;

import java.util.List;

public interface DSOMBean {

  List<TerracottaOperatorEvent> getOperatorEvents();
}
