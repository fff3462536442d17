// Stand-in for the host's named state value.
package com.tc.util;

public class State {

  private final String name;

  public State(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "State[ " + name + " ]";
  }
}
