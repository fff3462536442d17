// Stand-in for the host console's option: a named page of the options dialog.
package com.tc.admin.options;

import javax.swing.JComponent;

public interface IOption {

  String getName();

  JComponent getDisplay();

  void apply();
}
