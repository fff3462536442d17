// Stand-in for the off-heap store library: the counters of one segment of an off-heap map.
package com.terracottatech.offheapstore.statistics;

public interface MapStatistics {

  long getSize();

  long getTableCapacity();

  long getUsedSlotCount();

  long getRemovedSlotCount();

  long getHitCount();

  long getMissCount();

  long getPutCount();

  long getAllocatedMemory();

  long getOccupiedMemory();

  long getDataAllocatedMemory();

  long getDataOccupiedMemory();
}
