// Stand-in for the host's staged event API: an event handed through a sink.
package com.tc.async.api;

public interface EventContext {
}
