// Stand-in for the host's sample of a counter.
package com.tc.stats.counter.sampled;

public class TimeStampedCounterValue {

  private final long counterValue;

  public TimeStampedCounterValue(long counterValue) {
    this.counterValue = counterValue;
  }

  public long getCounterValue() {
    return counterValue;
  }
}
