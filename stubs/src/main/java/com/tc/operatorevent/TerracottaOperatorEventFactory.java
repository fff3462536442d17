// Stand-in for the host's factory of operator events.
package com.tc.operatorevent;

public class TerracottaOperatorEventFactory {

  public static TerracottaOperatorEvent createOffHeapMemoryUsageEvent(String allocated, String max, int percentage) {
    return new TerracottaOperatorEvent("Off-heap memory usage has reached " + percentage + "% (" + allocated + " of "
                                       + max + ")");
  }

  public static TerracottaOperatorEvent createOffHeapObjectCachedEvent(int percentage) {
    return new TerracottaOperatorEvent(percentage + "% of the objects are cached off-heap");
  }

  public static TerracottaOperatorEvent createOffHeapMemoryEvictionEvent() {
    return new TerracottaOperatorEvent("Off-heap memory is full; eviction has started");
  }
}
