// Stand-in for the host's server state manager: the states a server goes through and their listeners.
package com.tc.l2.state;

import com.tc.util.State;

public interface StateManager {

  State START_STATE          = new State("START-STATE");
  State PASSIVE_UNINTIALIZED = new State("PASSIVE-UNINITIALIZED");
  State PASSIVE_STANDBY      = new State("PASSIVE-STANDBY");
  State ACTIVE_COORDINATOR   = new State("ACTIVE-COORDINATOR");

  boolean isActiveCoordinator();

  void registerForStateChangeEvents(StateChangeListener listener);
}
