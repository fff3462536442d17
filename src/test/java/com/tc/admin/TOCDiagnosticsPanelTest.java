package com.tc.admin;

import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tc.admin.model.ClusterModel;
import com.tc.operatorevent.TerracottaOperatorEvent;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JTable;

import org.junit.Test;

public class TOCDiagnosticsPanelTest {
  private final OpsClientContext context = new OpsClientContext(Preferences.userRoot());

  private static void pick(JTable table, int row) {
    table.setRowSelectionInterval(row, row);
    for (MouseListener l : table.getMouseListeners()) {
      l.mouseReleased(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
    }
  }

  @Test
  public void threadDumpHasOneDumpPerNode() throws Exception {
    try (JmxFixture server = new JmxFixture("10.0.0.1:1001", "10.0.0.2:1002")) {
      ClusterModel model = new ClusterModel();
      model.setPort(server.port);
      model.connect();
      waitFor(model::isReady);
      TOCDiagnosticsPanel panel = new TOCDiagnosticsPanel(context, model);

      String text = panel.takeThreadDump().getText();
      assertEquals("---------- server-1 ----------\nserver threads\n"
                   + "---------- 10.0.0.1:1001 ----------\n10.0.0.1:1001 threads\n"
                   + "---------- 10.0.0.2:1002 ----------\n10.0.0.2:1002 threads\n", text);
    }
  }

  @Test
  public void pickedOperatorEventStaysSelectedAsEventsArrive() throws Exception {
    try (JmxFixture server = new JmxFixture()) {
      ClusterModel model = new ClusterModel();
      model.setPort(server.port);
      model.connect();
      waitFor(model::isReady);
      final TOCOperatorEventsPanel panel = new TOCOperatorEventsPanel(context, model);
      final Callable<Integer> rows = new Callable<Integer>() {
        public Integer call() {
          return panel.table.getRowCount();
        }
      };
      server.events.send("one");
      server.events.send("two");
      server.events.send("three");
      waitFor(() -> onEdt(rows) == 3);
      onEdt(() -> {
        pick(panel.table, 1);
        return null;
      });
      server.events.send("four");
      server.events.send("five");
      waitFor(() -> onEdt(rows) == 5);
      assertEquals("two", onEdt(() -> panel.table.getValueAt(panel.table.getSelectedRow(), 1)));
      assertEquals(3, (int) onEdt(() -> panel.table.getSelectedRow()));
    }
  }

  @Test
  public void fullTableDropsTheOldestEventAndKeepsASelectionInRange() throws Exception {
    final TOCOperatorEventsPanel panel = new TOCOperatorEventsPanel(context, new ClusterModel());
    onEdt(() -> {
      for (int i = 0; i < 5000; i++) {
        panel.model.add(new Date(), new TerracottaOperatorEvent("event " + i));
      }
      pick(panel.table, 4999);
      panel.model.add(new Date(), new TerracottaOperatorEvent("newest"));
      return null;
    });
    assertEquals(5000, panel.table.getRowCount());
    assertEquals("newest", panel.table.getValueAt(0, 1));
    assertEquals(4999, panel.table.getSelectedRow());
    assertEquals("event 1", panel.table.getValueAt(4999, 1));
    assertTrue(panel.table.getSelectionModel().isSelectedIndex(4999));
  }
}
