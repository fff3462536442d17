// Stand-in for the host's staged event API: a component initialised once all stages exist.
package com.tc.async.api;

public interface PostInit {

  void initializeContext(ConfigurationContext context);
}
