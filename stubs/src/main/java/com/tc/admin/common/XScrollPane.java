// Stand-in for the host console's scroll pane.
package com.tc.admin.common;

import java.awt.Component;

import javax.swing.JScrollPane;

public class XScrollPane extends JScrollPane {

  public XScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }
}
