// Stand-in for the host's operating system probe.
package com.tc.util.runtime;

public class Os {

  public static boolean isWindows() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }
}
