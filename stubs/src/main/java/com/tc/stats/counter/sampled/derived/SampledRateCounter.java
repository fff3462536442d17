// Stand-in for the host's sampled rate counter.
package com.tc.stats.counter.sampled.derived;

public interface SampledRateCounter {
}
