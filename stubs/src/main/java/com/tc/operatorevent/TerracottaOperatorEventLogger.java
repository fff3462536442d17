// Stand-in for the host's operator event logger: hands each event to every registered callback.
package com.tc.operatorevent;

import java.util.concurrent.CopyOnWriteArrayList;

public class TerracottaOperatorEventLogger {

  private final CopyOnWriteArrayList<TerracottaOperatorEventCallback> callbacks = new CopyOnWriteArrayList<TerracottaOperatorEventCallback>();

  public void registerEventCallback(TerracottaOperatorEventCallback callback) {
    callbacks.add(callback);
  }

  public void fireOperatorEvent(TerracottaOperatorEvent event) {
    for (TerracottaOperatorEventCallback callback : callbacks) {
      callback.logOperatorEvent(event);
    }
  }
}
