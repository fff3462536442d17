// Stand-in for the host's startup lock of networked active-passive.
package com.tc.util;

import com.tc.io.TCFile;

public class NonBlockingStartupLock implements StartupLock {

  public NonBlockingStartupLock(TCFile location, boolean retries) {
  }
}
