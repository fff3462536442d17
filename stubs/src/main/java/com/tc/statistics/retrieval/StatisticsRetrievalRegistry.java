// Stand-in for the host's registry of statistic retrieval actions.
package com.tc.statistics.retrieval;

import com.tc.statistics.StatisticRetrievalAction;

public interface StatisticsRetrievalRegistry {

  void registerActionInstance(StatisticRetrievalAction action);
}
