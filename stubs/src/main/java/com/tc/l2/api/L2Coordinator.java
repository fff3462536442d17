// Stand-in for the host's HA coordinator interface.
package com.tc.l2.api;

import com.tc.l2.state.StateManager;

public interface L2Coordinator {

  StateManager getStateManager();

  void start();
}
