// Stand-in for the host's startup lock of disk-based active-passive: waits for the data directory.
package com.tc.util;

import com.tc.io.TCFile;

public class BlockingStartupLock extends AbstractStartupLock {

  public BlockingStartupLock(TCFile location, boolean retries) {
    super(location, true);
  }
}
