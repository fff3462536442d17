// Stand-in for the host console's action.
package com.tc.admin.common;

import javax.swing.AbstractAction;

public abstract class XAbstractAction extends AbstractAction {

  public XAbstractAction() {
    super();
  }

  public XAbstractAction(String name) {
    super(name);
  }

  public String getName() {
    return (String) getValue(NAME);
  }
}
