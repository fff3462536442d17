// Stand-in for the host's statistics API: one value read by an action.
package com.tc.statistics;

public class StatisticData {

  private final Object data;

  public StatisticData(String name, Object data) {
    this(name, null, data);
  }

  /**
   * This stub drops the name and element and keeps only the data, while the host's StatisticData
   * keeps all three.
   */
  public StatisticData(String name, String element, Object data) {
    this.data = data;
  }

  public Object getData() {
    return data;
  }
}
