// Stand-in for the host console's label.
package com.tc.admin.common;

import javax.swing.JLabel;

public class XLabel extends JLabel {

  public XLabel() {
    super();
  }

  public XLabel(String text) {
    super(text);
  }
}
