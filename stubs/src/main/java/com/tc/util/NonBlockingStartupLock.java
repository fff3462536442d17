// Stand-in for the host's startup lock of networked active-passive: refuses a taken data directory.
package com.tc.util;

import com.tc.io.TCFile;

public class NonBlockingStartupLock extends AbstractStartupLock {

  public NonBlockingStartupLock(TCFile location, boolean retries) {
    super(location, false);
  }
}
