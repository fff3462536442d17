// Stand-in for the host's statistics API: one value read by an action.
package com.tc.statistics;

public class StatisticData {

  private final String name;
  private final String element;
  private final Object data;

  public StatisticData(String name, Object data) {
    this(name, null, data);
  }

  public StatisticData(String name, String element, Object data) {
    this.name = name;
    this.element = element;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public String getElement() {
    return element;
  }

  public Object getData() {
    return data;
  }
}
