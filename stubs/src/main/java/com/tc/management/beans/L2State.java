// Stand-in for the host's holder of the server's state.
package com.tc.management.beans;

public class L2State {

  public static final String STARTING = "STARTING";
  public static final String ACTIVE   = "ACTIVE-COORDINATOR";
  public static final String STOPPED  = "STOPPED";

  private volatile String    state    = STARTING;

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }
}
