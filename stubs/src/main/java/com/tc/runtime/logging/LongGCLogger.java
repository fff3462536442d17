// Stand-in for the host's logger of long garbage collections.
package com.tc.runtime.logging;

public class LongGCLogger {

  public LongGCLogger(long gcTimeout) {
  }
}
