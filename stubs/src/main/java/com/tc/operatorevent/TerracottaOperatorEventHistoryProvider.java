// Stand-in for the host's memory of recent operator events.
package com.tc.operatorevent;

import java.util.List;

public interface TerracottaOperatorEventHistoryProvider {

  void push(TerracottaOperatorEvent event);

  List<TerracottaOperatorEvent> getOperatorEvents();
}
