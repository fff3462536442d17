/*
 * Shows the operator events reported by the cluster model in a single-selection table. A JMX
 * listener feeds them into a bounded table model on the Swing event thread. The mouse listener
 * records the row the user clicks, and the table model listener shifts that row on each insert and
 * delete, so the pick stays on its event.
 */
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.model.IClusterModel;
import com.tc.admin.model.TerracottaOperatorEventTableModelListener;
import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.properties.TCPropertiesImpl;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The cluster's operator events, newest first. The row the user picked stays on the same event as
 * events arrive: the table model listener is added to the model before the table is, so it is told
 * of a change after the table has moved its own selection, and sets the same row.
 */
public class TOCOperatorEventsPanel extends XContainer {
  final JTable                   table = new JTable();
  final OperatorEventsTableModel model = new OperatorEventsTableModel();

  public TOCOperatorEventsPanel(final ApplicationContext appContext, final IClusterModel clusterModel) {
    super(new BorderLayout());

    TerracottaOperatorEventTableMouseListener mouseListener = new TerracottaOperatorEventTableMouseListener(table);
    model.addTableModelListener(new TerracottaOperatorEventTableModelListener(mouseListener, table));
    table.setModel(model);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.addMouseListener(mouseListener);
    add(new JScrollPane(table));

    // Notifications arrive off the event thread, so the model is changed only inside invokeLater.
    // Notifications whose user data is not an operator event are ignored.
    clusterModel.addOperatorEventsListener(new NotificationListener() {
      public void handleNotification(final Notification notification, Object handback) {
        if (notification.getUserData() instanceof TerracottaOperatorEvent) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              // The Time column holds the notification's timestamp in milliseconds, not the moment
              // of the insert.
              model.add(new Date(notification.getTimeStamp()), (TerracottaOperatorEvent) notification.getUserData());
            }
          });
        }
      }
    });
  }

  /**
   * One row per event, inserted at the top. When full, the oldest row is deleted before the insert.
   */
  static class OperatorEventsTableModel extends AbstractTableModel {
    private static final int     MAX_ROW_COUNT = TCPropertiesImpl.getProperties()
                                                   .getInt("dev.console.max.operator.events", 5000);
    private static final String[] COLUMNS       = { "Time", "Message" };
    private final List<Object[]>  rows          = new ArrayList<Object[]>();

    /**
     * Keeps at most MAX_ROW_COUNT rows. With the default of 5000 and a full table, row 4999 is
     * deleted and announced first; then the new row goes in at 0 and is announced. The count stays
     * at 5000, and listeners see each step in order.
     */
    void add(Date time, TerracottaOperatorEvent event) {
      if (rows.size() == MAX_ROW_COUNT) {
        rows.remove(MAX_ROW_COUNT - 1);
        fireTableRowsDeleted(MAX_ROW_COUNT - 1, MAX_ROW_COUNT - 1);
      }
      rows.add(0, new Object[] { time, event.getEventMessage() });
      fireTableRowsInserted(0, 0);
    }

    public int getRowCount() {
      return rows.size();
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    /**
     * Each row is a two-element array in COLUMNS order: the Date, then the event message.
     */
    public Object getValueAt(int row, int column) {
      return rows.get(row)[column];
    }
  }
}
