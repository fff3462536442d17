// Stand-in for the host's server state change.
package com.tc.l2.context;

import com.tc.util.State;

public class StateChangedEvent {

  private final State oldState;
  private final State currentState;

  public StateChangedEvent(State oldState, State currentState) {
    this.oldState = oldState;
    this.currentState = currentState;
  }

  public State getOldState() {
    return oldState;
  }

  public State getCurrentState() {
    return currentState;
  }
}
