// Stand-in for the host's logging factory: loggers over java.util.logging.
package com.tc.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TCLogging {

  public static TCLogger getLogger(Class clazz) {
    return getLogger(clazz.getName());
  }

  public static TCLogger getLogger(String name) {
    // These loggers write to java.util.logging, and both error and fatal map to SEVERE. The host's
    // loggers are backed by log4j, which has a separate FATAL level.
    return new JulLogger(Logger.getLogger(name));
  }

  public static TCLogger getDumpLogger() {
    return getLogger("com.tc.dump");
  }

  static class JulLogger implements TCLogger {
    private final Logger logger;

    JulLogger(Logger logger) {
      this.logger = logger;
    }

    public void debug(Object message) {
      logger.log(Level.FINE, String.valueOf(message));
    }

    public void debug(Object message, Throwable t) {
      logger.log(Level.FINE, String.valueOf(message), t);
    }

    public void info(Object message) {
      logger.log(Level.INFO, String.valueOf(message));
    }

    public void info(Object message, Throwable t) {
      logger.log(Level.INFO, String.valueOf(message), t);
    }

    public void warn(Object message) {
      logger.log(Level.WARNING, String.valueOf(message));
    }

    public void warn(Object message, Throwable t) {
      logger.log(Level.WARNING, String.valueOf(message), t);
    }

    public void error(Object message) {
      logger.log(Level.SEVERE, String.valueOf(message));
    }

    public void error(Object message, Throwable t) {
      logger.log(Level.SEVERE, String.valueOf(message), t);
    }

    public void fatal(Object message) {
      logger.log(Level.SEVERE, String.valueOf(message));
    }

    public void fatal(Object message, Throwable t) {
      logger.log(Level.SEVERE, String.valueOf(message), t);
    }

    public boolean isInfoEnabled() {
      return logger.isLoggable(Level.INFO);
    }

    public boolean isDebugEnabled() {
      return logger.isLoggable(Level.FINE);
    }

    public String getName() {
      return logger.getName();
    }
  }
}
