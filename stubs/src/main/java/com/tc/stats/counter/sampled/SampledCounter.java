// Stand-in for the host's sampled counter.
package com.tc.stats.counter.sampled;

public interface SampledCounter {

  void increment();

  TimeStampedCounterValue getMostRecentSample();
}
