// Stand-in for the host's DGC log: the start and end of each cycle, every step when verbose.
package com.tc.objectserver.dgc.impl;

import com.tc.logging.TCLogger;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;

public class GCLogger {

  private final TCLogger logger;
  private final boolean  verbose;

  public GCLogger(TCLogger logger, boolean verbose) {
    this.logger = logger;
    this.verbose = verbose;
  }

  public void log(String event, GarbageCollectionInfo info, boolean always) {
    if (always || verbose) logger.info("DGC " + event + ": " + info);
  }
}
