// Stand-in for the host's staged event API: what components see of the stages at initialisation.
package com.tc.async.api;

public interface ConfigurationContext {

  Stage getStage(String name);
}
