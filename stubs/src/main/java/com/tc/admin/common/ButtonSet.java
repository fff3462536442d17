// Stand-in for the host console's set of exclusive toggle buttons: a user's click fires an action named after the selected button; selecting from code fires nothing.
package com.tc.admin.common;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ButtonSet extends JPanel {

  private final ButtonGroup group = new ButtonGroup();

  public void add(JToggleButton button) {
    group.add(button);
    super.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ActionEvent ae = new ActionEvent(ButtonSet.this, ActionEvent.ACTION_PERFORMED, getSelected());
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
          l.actionPerformed(ae);
        }
      }
    });
  }

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void setSelected(String name) {
    for (Component comp : getComponents()) {
      if (name.equals(comp.getName())) ((AbstractButton) comp).setSelected(true);
    }
  }

  public String getSelected() {
    for (Component comp : getComponents()) {
      if (((AbstractButton) comp).isSelected()) return comp.getName();
    }
    return null;
  }

  public void setSelectedIndex(int index) {
    if (index < 0) {
      group.clearSelection();
    } else {
      ((AbstractButton) getComponent(index)).setSelected(true);
    }
  }
}
