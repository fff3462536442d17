// Stand-in for the host's memory of recent operator events: the last 1000.
package com.tc.operatorevent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DsoOperatorEventHistoryProvider implements TerracottaOperatorEventHistoryProvider {

  private final LinkedList<TerracottaOperatorEvent> events = new LinkedList<TerracottaOperatorEvent>();

  @Override
  public synchronized void push(TerracottaOperatorEvent event) {
    events.addLast(event);
    if (events.size() > 1000) events.removeFirst();
  }

  @Override
  public synchronized List<TerracottaOperatorEvent> getOperatorEvents() {
    return new ArrayList<TerracottaOperatorEvent>(events);
  }
}
