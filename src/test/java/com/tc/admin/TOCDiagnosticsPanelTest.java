/*
 * Tests two diagnostics panels against the JMX fixture. One test checks that a thread dump joins
 * one dashed-header section per node, with the server first and then each client in fixture order.
 * The other checks that a picked row in the operator-events table stays on the same event as newer
 * events arrive.
 */
package com.tc.admin;

import static com.tc.admin.JmxFixture.edt;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tc.admin.model.ClusterModel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JTable;

import org.junit.Test;

public class TOCDiagnosticsPanelTest {
  private final OpsClientContext context = new OpsClientContext(Preferences.userRoot());

  /**
   * Acts like a user click: it selects the row, then calls mouseReleased on every registered
   * listener directly with a synthetic event at (1,1). The event does not go through the event
   * queue.
   */
  private static void pick(JTable table, int row) {
    table.setRowSelectionInterval(row, row);
    for (MouseListener l : table.getMouseListeners()) {
      l.mouseReleased(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
    }
  }

  @Test
  public void threadDumpHasOneDumpPerNode() throws Exception {
    try (JmxFixture server = new JmxFixture("127.0.0.11:1001", "127.0.0.12:1002")) {
      TOCDiagnosticsPanel panel = new TOCDiagnosticsPanel(context, server.connect(new ClusterModel()));
      String text = panel.takeThreadDump().getText();
      // The server's section comes first, and its dump starts with a quoted thread line.
      assertTrue(text.startsWith("---------- server-1 ----------\n\""));
      assertTrue(text.endsWith("\n---------- 127.0.0.11:1001 ----------\n127.0.0.11:1001 threads\n"
                               + "---------- 127.0.0.12:1002 ----------\n127.0.0.12:1002 threads\n"));
    }
  }

  @Test
  public void pickedOperatorEventStaysSelectedAsEventsArrive() throws Exception {
    try (JmxFixture server = new JmxFixture()) {
      TOCOperatorEventsPanel panel = new TOCOperatorEventsPanel(context, server.connect(new ClusterModel()));
      Callable<Integer> rows = () -> panel.table.getRowCount();
      server.event("one");
      server.event("two");
      server.event("three");
      waitFor(() -> onEdt(rows) == 3);
      edt(() -> pick(panel.table, 1));
      server.event("four");
      server.event("five");
      // The row count is read on the event thread each time it is polled.
      waitFor(() -> onEdt(rows) == 5);
      assertEquals("two", onEdt(() -> panel.table.getValueAt(panel.table.getSelectedRow(), 1)));
      // Row 1 held "two" when there were three rows, and it is at row 3 after two more events. So
      // the table has shifted the selection down by the two new rows.
      assertEquals(3, (int) onEdt(() -> panel.table.getSelectedRow()));
    }
  }
}
