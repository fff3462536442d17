// Stand-in for the host's staged event API: the entry of a stage.
package com.tc.async.api;

public interface Sink {

  void add(EventContext context);

  boolean addLossy(EventContext context);
}
