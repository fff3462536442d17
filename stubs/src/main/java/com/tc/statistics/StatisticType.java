// Stand-in for the host's statistics API: when a statistic is read.
package com.tc.statistics;

public enum StatisticType {
  SNAPSHOT
}
