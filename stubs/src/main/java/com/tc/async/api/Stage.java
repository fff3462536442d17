// Stand-in for the host's staged event API: a named stage.
package com.tc.async.api;

public interface Stage {

  Sink getSink();
}
