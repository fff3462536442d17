/*
 * Subclass of LongGCLogger that adds no behaviour; the timeout goes straight to the parent.
 */
package com.tc.operatorevent;

import com.tc.runtime.logging.LongGCLogger;

/**
 * Long garbage collection logger of the enterprise client and server.
 */
public class EnterpriseLongGCLogger extends LongGCLogger {

  public EnterpriseLongGCLogger(final long gcTimeout) {
    super(gcTimeout);
  }
}
