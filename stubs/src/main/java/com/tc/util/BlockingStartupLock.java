// Stand-in for the host's startup lock of disk-based active-passive.
package com.tc.util;

import com.tc.io.TCFile;

public class BlockingStartupLock implements StartupLock {

  public BlockingStartupLock(TCFile location, boolean retries) {
  }
}
