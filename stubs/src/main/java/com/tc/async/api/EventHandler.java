// Stand-in for the host's staged event API: what a stage does with each event.
package com.tc.async.api;

public interface EventHandler {

  void handleEvent(EventContext context);
}
