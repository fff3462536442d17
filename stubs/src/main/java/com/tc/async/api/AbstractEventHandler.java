// Stand-in for the host's staged event API: base of the stage handlers.
package com.tc.async.api;

public abstract class AbstractEventHandler implements EventHandler {

  public void initialize(ConfigurationContext context) {
  }
}
