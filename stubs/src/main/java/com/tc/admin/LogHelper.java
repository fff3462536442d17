// Stand-in for the host console's log helper: the error icon of the look and feel.
package com.tc.admin;

import javax.swing.Icon;
import javax.swing.UIManager;

public class LogHelper {

  private static final LogHelper HELPER = new LogHelper();

  public static LogHelper getHelper() {
    return HELPER;
  }

  public Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }
}
