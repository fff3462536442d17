// Stand-in for the host's logger that prefixes each message with the client's identity.
package com.tc.logging;

import com.tc.object.ClientIDProvider;

public class ClientIDLogger implements TCLogger {

  private final ClientIDProvider cidProvider;
  private final TCLogger         logger;

  public ClientIDLogger(ClientIDProvider cidProvider, TCLogger logger) {
    this.cidProvider = cidProvider;
    this.logger = logger;
  }

  private Object prefix(Object message) {
    return cidProvider.getClientID() + ": " + message;
  }

  public void debug(Object message) {
    logger.debug(prefix(message));
  }

  public void debug(Object message, Throwable t) {
    logger.debug(prefix(message), t);
  }

  public void info(Object message) {
    logger.info(prefix(message));
  }

  public void info(Object message, Throwable t) {
    logger.info(prefix(message), t);
  }

  public void warn(Object message) {
    logger.warn(prefix(message));
  }

  public void warn(Object message, Throwable t) {
    logger.warn(prefix(message), t);
  }

  public void error(Object message) {
    logger.error(prefix(message));
  }

  public void error(Object message, Throwable t) {
    logger.error(prefix(message), t);
  }

  public void fatal(Object message) {
    logger.fatal(prefix(message));
  }

  public void fatal(Object message, Throwable t) {
    logger.fatal(prefix(message), t);
  }

  public boolean isInfoEnabled() {
    return logger.isInfoEnabled();
  }

  public boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }

  public String getName() {
    return logger.getName();
  }
}
