/*
 * Exposes the object request manager's count of held-back object lookups as a snapshot statistic,
 * read fresh from the manager on each retrieval.
 */
package com.tc.statistics.retrieval.action;

import com.tc.objectserver.impl.AAObjectRequestManager;
import com.tc.statistics.StatisticData;
import com.tc.statistics.StatisticRetrievalAction;
import com.tc.statistics.StatisticType;

public class SRAL2AAObjectRequestManager implements StatisticRetrievalAction {
  public static final String ACTION_NAME                    = "l2 aa object lookup stats";
  public static final String HELD_BACK_OBJECT_LOOKUPS       = "held back lookup count";

  private final AAObjectRequestManager aaObjectRequestManager;

  public SRAL2AAObjectRequestManager(final AAObjectRequestManager aaObjectRequestManager) {
    this.aaObjectRequestManager = aaObjectRequestManager;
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
    // The int count is boxed as a Long for the data point. Each call yields exactly one element,
    // labelled with the action name and the held-back lookup element name.
    int value = this.aaObjectRequestManager.getTotalHeldupObjectLookupCount();
    return new StatisticData[] {new StatisticData(ACTION_NAME, HELD_BACK_OBJECT_LOOKUPS, Long.valueOf(value)), };
  }
}
