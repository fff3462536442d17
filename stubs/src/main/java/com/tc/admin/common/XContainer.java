// Stand-in for the host console's panel: tearDown tears down the child panels and empties it.
package com.tc.admin.common;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class XContainer extends JPanel {

  public XContainer(LayoutManager layout) {
    super(layout);
  }

  public void tearDown() {
    for (Component comp : getComponents()) {
      if (comp instanceof XContainer) ((XContainer) comp).tearDown();
    }
    removeAll();
  }
}
