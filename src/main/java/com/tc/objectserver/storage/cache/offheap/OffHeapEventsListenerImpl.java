/*
 * Turns off-heap cache notifications into operator events and fires them through one shared event
 * logger. Each method builds its event with the factory and fires it at once, and the class keeps
 * no state of its own.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.objectserver.storage.cache.offheap.api.OffHeapEventsListener;
import com.tc.operatorevent.TerracottaOperatorEventFactory;
import com.tc.operatorevent.TerracottaOperatorEventLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogging;
import com.tc.util.Conversion;

public class OffHeapEventsListenerImpl implements OffHeapEventsListener {

  private static final TerracottaOperatorEventLogger logger = TerracottaOperatorEventLogging.getEventLogger();

  @Override
  public void fireOffheapMemoryUsageEvent(long allocated, long maxSize, int percentageUsed) {
    // An exception anywhere in this block, whether from size formatting or from firing the event,
    // falls through to the catch.
    try {
      logger
          .fireOperatorEvent(TerracottaOperatorEventFactory
              .createOffHeapMemoryUsageEvent(Conversion.memoryBytesAsSize(allocated),
                                             Conversion.memoryBytesAsSize(maxSize),
                                             percentageUsed));
    } catch (Exception e) {
      // The catch fires a second event with the same percentage, but the byte counts are given as
      // plain decimal strings instead of formatted sizes.
      logger.fireOperatorEvent(TerracottaOperatorEventFactory
          .createOffHeapMemoryUsageEvent(Long.toString(allocated), Long.toString(maxSize),
                                         percentageUsed));
    }
  }

  @Override
  public void fireOffheapObjectCachedEvent(int objectCachedPercentage) {
    logger.fireOperatorEvent(TerracottaOperatorEventFactory.createOffHeapObjectCachedEvent(objectCachedPercentage));
  }

  @Override
  public void fireOffheapEvictionStartedEvent() {
    logger.fireOperatorEvent(TerracottaOperatorEventFactory.createOffHeapMemoryEvictionEvent());
  }
}
