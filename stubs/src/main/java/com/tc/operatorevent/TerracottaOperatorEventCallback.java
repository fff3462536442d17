// Stand-in for the host's receiver of operator events.
package com.tc.operatorevent;

public interface TerracottaOperatorEventCallback {

  void logOperatorEvent(TerracottaOperatorEvent event);
}
