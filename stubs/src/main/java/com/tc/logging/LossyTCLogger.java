// Stand-in for the host's logger that lets through at most one message per time interval.
package com.tc.logging;

public class LossyTCLogger {

  public enum LossyTCLoggerType {
    TIME_BASED
  }

  private final TCLogger logger;
  private final long     intervalMillis;
  private long           lastLogged = Long.MIN_VALUE;
  private boolean        open;

  public LossyTCLogger(TCLogger logger, long intervalMillis, LossyTCLoggerType type) {
    this.logger = logger;
    this.intervalMillis = intervalMillis;
  }

  /** Opens the window for one message when the interval has passed since the last one. */
  public synchronized boolean isLoggingEnabledNow() {
    long now = System.currentTimeMillis();
    if (!open && (lastLogged == Long.MIN_VALUE || now - lastLogged >= intervalMillis)) {
      open = true;
      lastLogged = now;
    }
    return open;
  }

  private synchronized boolean take() {
    boolean allowed = isLoggingEnabledNow();
    open = false;
    return allowed;
  }

  public void info(Object message) {
    if (take()) logger.info(message);
  }

  public void warn(Object message) {
    if (take()) logger.warn(message);
  }
}
