/*
 * Keeps a JTable's highlighted row in step with the row index that the operator-event mouse
 * listener tracks, as rows are added to or removed from the table model. Events are acted on only
 * while that listener reports a selection.
 */
package com.tc.admin.model;

import com.tc.admin.TerracottaOperatorEventTableMouseListener;
import com.tc.properties.TCPropertiesImpl;
import com.tc.util.Assert;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TerracottaOperatorEventTableModelListener implements TableModelListener {

  private final TerracottaOperatorEventTableMouseListener mouseListener;
  private final JTable table;

  /**
   * The row cap comes from the TC property dev.console.max.operator.events and defaults to 5000.
   * The DELETE case compares the selected index against it.
   */
  private static final int MAX_ROW_COUNT = TCPropertiesImpl.getProperties().getInt("dev.console.max.operator.events", 5000);

  public TerracottaOperatorEventTableModelListener(final TerracottaOperatorEventTableMouseListener mouseListener, final JTable table) {
    this.mouseListener = mouseListener;
    this.table = table;
  }

  @Override
  public void tableChanged(final TableModelEvent e) {
    // With no row selected, every event type is ignored.
    if (this.mouseListener.isRowSelected()) {
      switch (e.getType()) {
        case TableModelEvent.INSERT:
          // Adjust the row selection
          setSelectionRow(this.mouseListener.incrementAndGetSelectedRow());
          break;

        case TableModelEvent.DELETE:
          // The selection is pulled back only when it is at the last index under the cap (4999 by
          // default). Other deletes leave it alone and do not change the table selection.
          if (this.mouseListener.getSelectedRow() == (MAX_ROW_COUNT - 1)) {
            this.mouseListener.decrementAndGetSelectedRow();
          }
          break;
        case TableModelEvent.UPDATE:
        default:
          break;
      }
    }
  }

  private void setSelectionRow(final int selectedRow) {
    // Precondition: a row must still be selected.
    Assert.assertTrue(this.mouseListener.isRowSelected());
    this.table.setRowSelectionInterval(selectedRow, selectedRow);
  }

}
