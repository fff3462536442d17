// Stand-in for the host console's button.
package com.tc.admin.common;

import javax.swing.JButton;

public class XButton extends JButton {

  public XButton(String text) {
    super(text);
  }
}
