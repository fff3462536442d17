// Stand-in for the host console's chart factory: a category bar chart without legend.
package com.tc.admin.common;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

public class DemoChartFactory {

  public static JFreeChart getXYBarChart(CategoryDataset dataset, PlotOrientation orientation) {
    return ChartFactory.createBarChart(null, null, null, dataset, orientation, false, true, false);
  }
}
