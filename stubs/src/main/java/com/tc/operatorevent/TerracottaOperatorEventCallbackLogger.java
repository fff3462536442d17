// Stand-in for the host's callback that writes operator events to the server log.
package com.tc.operatorevent;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;

public class TerracottaOperatorEventCallbackLogger implements TerracottaOperatorEventCallback {

  private static final TCLogger logger = TCLogging.getLogger(TerracottaOperatorEventCallbackLogger.class);

  @Override
  public void logOperatorEvent(TerracottaOperatorEvent event) {
    logger.info(event.getEventMessage());
  }
}
