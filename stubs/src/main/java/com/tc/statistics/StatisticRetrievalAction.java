// Stand-in for the host's statistics API: an action that reads one statistic.
package com.tc.statistics;

public interface StatisticRetrievalAction {

  String getName();

  StatisticType getType();

  StatisticData[] retrieveStatisticData();
}
