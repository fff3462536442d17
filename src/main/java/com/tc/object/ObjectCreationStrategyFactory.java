/*
 * Builds the placement strategy as a closure over one shared counter, which hands out group
 * indexes in turn and never looks at the object itself.
 */
package com.tc.object;

import com.tc.net.OrderedGroupIDs;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives the strategy that places new objects: one group after the other, round robin.
 */
public class ObjectCreationStrategyFactory {

  public static ObjectCreationStrategy getObjectCreationStrategy(final PreparedComponentsFromL2Connection connectionComponents,
                                                                 final OrderedGroupIDs groupIDs,
                                                                 final ClientIDProvider cidProvider) {
    final AtomicInteger next = new AtomicInteger();
    final int groupCount = groupIDs.length();
    // With 3 groups, successive calls give 0, 1, 2, 0. getAndIncrement keeps concurrent callers
    // from sharing a slot, floorMod keeps the index in range after the counter wraps negative, and
    // zero groups throws ArithmeticException.
    return pojo -> Math.floorMod(next.getAndIncrement(), groupCount);
  }
}
