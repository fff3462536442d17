// Stand-in for the host's holder of the process-wide operator event logger.
package com.tc.operatorevent;

public class TerracottaOperatorEventLogging {

  private static final TerracottaOperatorEventLogger EVENT_LOGGER = new TerracottaOperatorEventLogger();

  public static TerracottaOperatorEventLogger getEventLogger() {
    return EVENT_LOGGER;
  }
}
