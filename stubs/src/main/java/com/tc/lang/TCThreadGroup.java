// Stand-in for the host's thread group of a server or client.
package com.tc.lang;

public class TCThreadGroup extends ThreadGroup {

  public TCThreadGroup(String name) {
    super(name);
  }
}
