package com.tc.admin;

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

import javax.management.ObjectName;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

public class PendingClientTransactionsPanelTest {
  @Test
  public void barsPerClientFromTheActiveCoordinatorAndDoubleClickSelectsTheClient() throws Exception {
    try (JmxFixture server = new JmxFixture("10.0.0.1:1001", "10.0.0.2:1002")) {
      ObjectName[] clients = server.clients.keySet().toArray(new ObjectName[0]);
      server.pending.put(clients[0], 5L);
      server.pending.put(clients[1], 7L);
      ClusterModel model = new ClusterModel();
      model.setPort(server.port);
      model.connect();
      waitFor(model::isReady);
      final String[] selected = new String[1];
      PendingClientTransactionsPanel panel = new PendingClientTransactionsPanel(new OpsClientContext(Preferences
          .userRoot()), model, new ServersNode() {
        public void selectClientNode(String remoteAddress) {
          selected[0] = remoteAddress;
        }
      });
      final ChartPanel chartPanel = find(panel, ChartPanel.class).get(0);
      final CategoryDataset data = chartPanel.getChart().getCategoryPlot().getDataset();
      panel.startMonitoring();
      waitFor(() -> onEdt(() -> data.getColumnCount() == 2));
      assertEquals(5, onEdt(() -> data.getValue("Pending Client Transactions", "10.0.0.1:1001")).intValue());
      assertEquals(7, onEdt(() -> data.getValue("Pending Client Transactions", "10.0.0.2:1002")).intValue());
      panel.stopMonitoring();

      onEdt(() -> {
        chartPanel.setSize(400, 300);
        chartPanel.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
        for (Object o : chartPanel.getChartRenderingInfo().getEntityCollection().getEntities()) {
          ChartEntity e = (ChartEntity) o;
          if (e instanceof CategoryItemEntity && "10.0.0.2:1002".equals(((CategoryItemEntity) e).getColumnKey())) {
            Rectangle r = e.getArea().getBounds();
            Insets in = chartPanel.getInsets();
            chartPanel.dispatchEvent(new MouseEvent(chartPanel, MouseEvent.MOUSE_CLICKED, 0, 0, (int) r.getCenterX()
                                                                                              + in.left,
                                                    (int) r.getCenterY() + in.top, 2, false));
          }
        }
        return null;
      });
      assertEquals("10.0.0.2:1002", selected[0]);
    }
  }
}
