/*
 * Polls the cluster's active coordinator once a second for each client's pending transaction count
 * and draws the counts as a vertical bar chart, one bar per client remote address. A one-shot
 * Swing Timer hands a PendingRequestsWorker to the application context. When the worker finishes,
 * it rebuilds the dataset and restarts the timer, so the next poll is scheduled only after the
 * previous one completes. Monitoring starts in addNotify when autoStart is set and stops in
 * removeNotify. tearDown nulls the shared fields under the panel's lock, and finished returns
 * early once the timer is null.
 */
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.BasicWorker;
import com.tc.admin.common.DemoChartFactory;
import com.tc.admin.common.XContainer;
import com.tc.admin.model.IClient;
import com.tc.admin.model.IClusterModel;
import com.tc.admin.model.IServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.RangeType;
import org.jfree.data.category.DefaultCategoryDataset;

public class PendingClientTransactionsPanel extends XContainer {
  private ApplicationContext            appContext;
  private IClusterModel                 clusterModel;
  private ServersNode                   serversNode;
  private ChartPanel                    chartPanel;
  private DefaultCategoryDataset        dataSet;
  private Timer                         timer;
  /**
   * Read by addNotify and set to true by the constructor, so setAutoStart(false) only has an
   * effect if it is called before the panel is added to a container.
   */
  private boolean                       autoStart;

  private final static String          CHART_ROW_NAME     = "Pending Client Transactions";
  /**
   * Because the timer does not repeat, this is the gap between the end of one poll and the start
   * of the next; a poll taking 300 ms gives a cycle of about 1.3 s.
   */
  private final static int             POLL_PERIOD_MILLIS = 1000;

  public PendingClientTransactionsPanel(final ApplicationContext theAppContext, final IClusterModel theClusterModel) {
    // Without a servers node, no double-click listener is installed on the chart.
    this(theAppContext, theClusterModel, null);
  }

  public PendingClientTransactionsPanel(final ApplicationContext theAppContext,
      final IClusterModel theClusterModel, ServersNode theServersNode) {
    super(new BorderLayout());
    appContext = theAppContext;
    clusterModel = theClusterModel;
    serversNode = theServersNode;

    // Runs after the fields are assigned because it reads appContext for the border title and
    // serversNode to decide on the mouse listener.
    initPendingClientTransactionsGraph();

    timer = new Timer(POLL_PERIOD_MILLIS, new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // appContext is nulled by tearDown, after which a pending tick does nothing.
        if (appContext != null) {
          appContext.execute(new PendingRequestsWorker());
        }
      }
    });
    // One shot per start, so polls never overlap; PendingRequestsWorker.finished restarts the
    // timer after each result.
    timer.setRepeats(false);

    autoStart = true;
  }

  public synchronized void setAutoStart(boolean auto) {
    autoStart = auto;
  }

  public synchronized boolean getAutoStart() {
    return autoStart;
  }

  private synchronized IClusterModel getClusterModel() {
    return clusterModel;
  }

  /**
   * Returns null when the model has been torn down or no coordinator is active; the worker then
   * yields a null map and the chart is cleared.
   */
  private synchronized IServer getActiveCoordinator() {
    IClusterModel theClusterModel = getClusterModel();
    return (theClusterModel != null ? theClusterModel.getActiveCoordinator() : null); 
  }

  private class PendingRequestsWorker extends BasicWorker<Map<IClient, Long>> { 
    private PendingRequestsWorker() {
      super(new Callable<Map<IClient, Long> >() {
        public Map<IClient, Long> call() throws Exception {
          Map<IClient, Long> result = null;
          IServer activeCoord = getActiveCoordinator();
          if (activeCoord != null) {
            result = activeCoord.getAllPendingTransactionsCount();
          }
          return result;
        }
      });
    }

    protected void finished() {
      // Set to null by tearDown, so a worker that completes afterwards neither touches the nulled
      // dataset nor restarts polling.
      if (timer == null) {
        return;
      }

      // On failure the chart keeps its previous bars, but the timer is still restarted below so
      // polling continues.
      Exception e = getException();

      if (e == null) {
        Map<IClient, Long> pendingRequestsMap = getResult();

        // Cleared before refilling so that clients no longer in the result lose their bars.
        dataSet.clear();

        if (pendingRequestsMap != null) {
          for (Map.Entry<IClient, Long> entry : pendingRequestsMap.entrySet()) {
            Long count = entry.getValue();

            if (count != null) {
              // The remote address is the column key that the double-click handler reads back to
              // select the client.
              dataSet.addValue(count.longValue(), CHART_ROW_NAME, entry.getKey().getRemoteAddress());
            }
          }
        }
      }

      timer.start();
    }
  }

  private void initPendingClientTransactionsGraph() {
    dataSet = new DefaultCategoryDataset();

    JFreeChart chart = DemoChartFactory.getXYBarChart(dataSet, PlotOrientation.VERTICAL);

    CategoryPlot plot = (CategoryPlot) chart.getPlot();

    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    // Counts are whole numbers, so integer tick units are used; the range stays positive and spans
    // at least 10, so counts of 0 to 2 still draw on an axis of about 0 to 10.
    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    rangeAxis.setRangeType(RangeType.POSITIVE);
    rangeAxis.setAutoRangeMinimumSize(10);

    BarRenderer renderer = (BarRenderer) plot.getRenderer();
    renderer.setDrawBarOutline(false);
    GradientPaint gp = new GradientPaint(0.0f, 0.0f, Color.blue, 0.0f, 0.0f, new Color(0, 0, 64));
    renderer.setSeriesPaint(0, gp);

    CategoryAxis domainAxis = plot.getDomainAxis();
    // Labels are rotated by pi/6, that is 30 degrees, so long addresses do not overlap.
    domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));

    chartPanel = new ChartPanel(chart);
    chartPanel.setBorder(new TitledBorder(appContext.getString("dso.pending.client.transactions")));

    if (serversNode != null) {
      chartPanel.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2) {
            ChartEntity ce = chartPanel.getEntityForPoint(e.getX(), e.getY());

            // Only bar items carry a column key; double-clicks on the axes or the background are
            // ignored.
            if (ce != null && ce instanceof CategoryItemEntity) {
              String clientAddr = ((CategoryItemEntity) ce).getColumnKey().toString();
              selectClientNode(clientAddr);
            }
          }
        }
      });
    }

    add(chartPanel);
  }

  private void selectClientNode(String clientAddr) {
    serversNode.selectClientNode(clientAddr);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (getAutoStart()) {
      startMonitoring();
    }
  }

  public void startMonitoring() {
    // A timer that is already running is left as it is rather than restarted.
    if (timer != null && !timer.isRunning()) {
      timer.start();
    }
  }

  public void stopMonitoring() {
    if (timer != null) {
      timer.stop();
    }
  }

  @Override
  public void removeNotify() {
    super.removeNotify();

    if (timer != null && timer.isRunning()) {
      timer.stop();
    }
  }

  @Override
  public void tearDown() {
    // Locks the same monitor as getClusterModel and getActiveCoordinator, so a worker reading the
    // model sees either the old model or null.
    synchronized (this) {
      appContext = null;
      clusterModel = null;

      timer.stop();
      timer = null;

      dataSet.clear();
      dataSet = null;
    }

    super.tearDown();
  }
}
