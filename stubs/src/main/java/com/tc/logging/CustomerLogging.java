// Stand-in for the host's customer-facing loggers.
package com.tc.logging;

public class CustomerLogging {

  public static TCLogger getConsoleLogger() {
    return TCLogging.getLogger("com.tc.console");
  }
}
