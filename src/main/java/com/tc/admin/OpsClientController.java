/*
 * Receives the status text and log entries that the context forwards to its registered controller.
 */
package com.tc.admin;

/**
 * What the operations console's context asks of the panel that drives it: the status line and the
 * log.
 */
public interface OpsClientController {
  void setStatus(String msg);

  void clearStatus();

  void log(String s);

  void log(Throwable t);
}
