/*
 * Exposes the transaction manager's count of held-back transaction batches as a snapshot
 * statistic, read fresh from the manager on each retrieval.
 */
package com.tc.statistics.retrieval.action;

import com.tc.objectserver.tx.AATransactionManager;
import com.tc.statistics.StatisticData;
import com.tc.statistics.StatisticRetrievalAction;
import com.tc.statistics.StatisticType;

public class SRAL2AATransactionManager implements StatisticRetrievalAction {
  public static final String ACTION_NAME              = "l2 aa transactions stats";
  public static final String HELD_BACK_TXN_BATCHES    = "held back transaction batches";

  private final AATransactionManager aaTransactionManager;

  public SRAL2AATransactionManager(final AATransactionManager aaTransactionManager) {
    this.aaTransactionManager = aaTransactionManager;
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
    // The int count is boxed as a Long. Each call yields exactly one element, labelled with the
    // action name and the held-back batches element name.
    int value = this.aaTransactionManager.getTotalHeldupBatchesCount();

    return new StatisticData[] {
        new StatisticData(ACTION_NAME, HELD_BACK_TXN_BATCHES, Long.valueOf(value)), };
  }
}
