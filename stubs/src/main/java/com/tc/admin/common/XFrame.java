// Stand-in for the host console's frame: block shows a wait cursor and swallows mouse input.
package com.tc.admin.common;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;

public class XFrame extends JFrame {

  public XFrame(String title) {
    super(title);
    getGlassPane().addMouseListener(new MouseAdapter() {});
    getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public void block() {
    getGlassPane().setVisible(true);
  }

  public void unblock() {
    getGlassPane().setVisible(false);
  }
}
