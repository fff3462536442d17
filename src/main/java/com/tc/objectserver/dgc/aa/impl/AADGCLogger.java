/*
 * Logger for DGC cycles across the groups. It prefixes every event name with "(all groups) " and
 * otherwise defers to the base logger, including the always flag.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.logging.TCLogger;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.impl.GCLogger;

/**
 * Logs the events of DGC cycles that run across all groups.
 */
public class AADGCLogger extends GCLogger {

  public AADGCLogger(TCLogger logger, boolean verbose) {
    super(logger, verbose);
  }

  @Override
  public void log(String event, GarbageCollectionInfo info, boolean always) {
    super.log("(all groups) " + event, info, always);
  }
}
