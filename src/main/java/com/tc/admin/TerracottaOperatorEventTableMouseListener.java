/*
 * Tracks the picked row as a plain index, updated from the table's selection only when the mouse
 * is released, so keyboard moves are not seen; -1 means nothing is picked.
 */
package com.tc.admin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Remembers the row of the operator events table the user last picked with the mouse; the table
 * model listener moves it as events are inserted and deleted.
 */
public class TerracottaOperatorEventTableMouseListener extends MouseAdapter {
  private final JTable table;
  private int          selectedRow = -1;

  public TerracottaOperatorEventTableMouseListener(final JTable table) {
    this.table = table;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    selectedRow = table.getSelectedRow();
  }

  public boolean isRowSelected() {
    return selectedRow >= 0;
  }

  public int getSelectedRow() {
    return selectedRow;
  }

  /**
   * These let the caller move the remembered index by one. They change only the count and never
   * touch the table.
   */
  public int incrementAndGetSelectedRow() {
    return ++selectedRow;
  }

  public int decrementAndGetSelectedRow() {
    return --selectedRow;
  }
}
