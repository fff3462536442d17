// Stand-in for the host's source of DGC cycle numbers.
package com.tc.util.sequence;

import java.util.concurrent.atomic.AtomicLong;

public class DGCSequenceProvider {

  private final AtomicLong next = new AtomicLong();

  public long getNextId() {
    return next.incrementAndGet();
  }
}
