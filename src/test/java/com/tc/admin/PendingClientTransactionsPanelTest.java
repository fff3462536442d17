/*
 * Checks that PendingClientTransactionsPanel draws one bar per client from the fixture's pending
 * counts, and that double-clicking a bar selects that client through the ServersNode callback.
 */
package com.tc.admin;

import static com.tc.admin.JmxFixture.edt;
import static com.tc.admin.JmxFixture.find;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertEquals;

import com.tc.admin.model.ClusterModel;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.prefs.Preferences;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

public class PendingClientTransactionsPanelTest {
  @Test
  public void barsPerClientFromTheActiveCoordinatorAndDoubleClickSelectsTheClient() throws Exception {
    try (JmxFixture server = new JmxFixture("127.0.0.11:1001", "127.0.0.12:1002")) {
      // The counts are keyed by each client bean's name, while the chart labels its bars with the
      // client's remote address.
      server.pending.put(server.clients.get(0).name, 5L);
      server.pending.put(server.clients.get(1).name, 7L);
      // A one-element array lets the anonymous ServersNode pass the result back to the test
      // thread.
      String[] selected = new String[1];
      OpsClientContext context = new OpsClientContext(Preferences.userRoot());
      ClusterModel model = server.connect(new ClusterModel());
      PendingClientTransactionsPanel panel = new PendingClientTransactionsPanel(context, model, new ServersNode() {
        public void selectClientNode(String remoteAddress) {
          selected[0] = remoteAddress;
        }
      });
      ChartPanel chartPanel = find(panel, ChartPanel.class).get(0);
      CategoryDataset data = chartPanel.getChart().getCategoryPlot().getDataset();
      panel.startMonitoring();
      // Two columns means both clients have been polled into the dataset.
      waitFor(() -> onEdt(() -> data.getColumnCount() == 2));
      assertEquals(5, onEdt(() -> data.getValue("Pending Client Transactions", "127.0.0.11:1001")).intValue());
      assertEquals(7, onEdt(() -> data.getValue("Pending Client Transactions", "127.0.0.12:1002")).intValue());
      panel.stopMonitoring();

      edt(() -> {
        chartPanel.setSize(400, 300);
        // Painting into an image fills the chart's rendering info with item areas; without a paint
        // the entity collection would be empty.
        chartPanel.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
        for (Object o : chartPanel.getChartRenderingInfo().getEntityCollection().getEntities()) {
          if (o instanceof CategoryItemEntity && "127.0.0.12:1002".equals(((CategoryItemEntity) o).getColumnKey())) {
            Rectangle r = ((CategoryItemEntity) o).getArea().getBounds();
            Insets in = chartPanel.getInsets();
            // Entity areas are in chart coordinates, so the panel insets are added to hit the
            // centre of the bar.
            int x = (int) r.getCenterX() + in.left, y = (int) r.getCenterY() + in.top;
            // A click count of 2 makes the event a double click.
            chartPanel.dispatchEvent(new MouseEvent(chartPanel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 2, false));
          }
        }
      });
      assertEquals("127.0.0.12:1002", selected[0]);
    }
  }
}
