// Stand-in for the host's server thread group.
package com.tc.lang;

public class TCThreadGroup extends ThreadGroup {

  public TCThreadGroup(String name) {
    super(name);
  }
}
