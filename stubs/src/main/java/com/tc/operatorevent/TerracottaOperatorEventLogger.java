// Stand-in for the host's operator event logger: hands each event to every registered callback and history.
package com.tc.operatorevent;

import java.util.concurrent.CopyOnWriteArrayList;

public class TerracottaOperatorEventLogger {

  private final CopyOnWriteArrayList<TerracottaOperatorEventCallback> callbacks = new CopyOnWriteArrayList<TerracottaOperatorEventCallback>();
  private final CopyOnWriteArrayList<TerracottaOperatorEventHistoryProvider> histories = new CopyOnWriteArrayList<TerracottaOperatorEventHistoryProvider>();

  public void registerEventCallback(TerracottaOperatorEventCallback callback) {
    callbacks.add(callback);
  }

  public void registerForHistory(TerracottaOperatorEventHistoryProvider provider) {
    histories.add(provider);
  }

  public void fireOperatorEvent(TerracottaOperatorEvent event) {
    for (TerracottaOperatorEventHistoryProvider history : histories) {
      history.push(event);
    }
    for (TerracottaOperatorEventCallback callback : callbacks) {
      callback.logOperatorEvent(event);
    }
  }
}
