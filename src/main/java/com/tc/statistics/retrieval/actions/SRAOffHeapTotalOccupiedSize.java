/*
 * Reports the offheap storage manager's total allocated size as a snapshot statistic, reading the
 * current value each time it is retrieved.
 */
package com.tc.statistics.retrieval.actions;

import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.statistics.StatisticData;
import com.tc.statistics.StatisticRetrievalAction;
import com.tc.statistics.StatisticType;

/**
 * Statistic on the offheap cache current occupied size.
 */
public class SRAOffHeapTotalOccupiedSize implements StatisticRetrievalAction {
  public static final String ACTION_NAME = "l2 offheap cache total occupied size";

  private final OffheapStorageManager storageManager;

  public SRAOffHeapTotalOccupiedSize(final OffheapStorageManager storageManager) {
    this.storageManager = storageManager;
  }

  @Override
  public String getName() {
    return ACTION_NAME;
  }

  @Override
  public StatisticType getType() {
    return StatisticType.SNAPSHOT;
  }

  @Override
  public StatisticData[] retrieveStatisticData() {
    // The value is read at call time, so each snapshot reflects the current allocation. It is
    // returned as a single data point that carries only the action name and no element name.
    long value = this.storageManager.getOffHeapTotalAllocatedSize();
    return new StatisticData[] { new StatisticData(ACTION_NAME, Long.valueOf(value)), };
  }

}
