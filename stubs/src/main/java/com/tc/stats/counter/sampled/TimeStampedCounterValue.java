// Stand-in for the host's sample of a counter.
package com.tc.stats.counter.sampled;

public class TimeStampedCounterValue {

  private final long timestamp;
  private final long counterValue;

  public TimeStampedCounterValue(long timestamp, long counterValue) {
    this.timestamp = timestamp;
    this.counterValue = counterValue;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public long getCounterValue() {
    return counterValue;
  }
}
