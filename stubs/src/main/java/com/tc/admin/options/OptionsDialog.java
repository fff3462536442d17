// Stand-in for the host console's options dialog: one tab per option, OK applies them all.
package com.tc.admin.options;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class OptionsDialog extends JDialog {

  public OptionsDialog(ApplicationContext appContext, XFrame frame) {
    this(appContext, frame, null);
  }

  public OptionsDialog(ApplicationContext appContext, XFrame frame, String optionName) {
    super(frame, appContext.getString("options.dialog.title"), true);
    final IOption[] options = appContext.getOptions();
    JTabbedPane tabs = new JTabbedPane();
    for (IOption option : options) {
      tabs.addTab(option.getName(), option.getDisplay());
      if (option.getName().equals(optionName)) tabs.setSelectedIndex(tabs.getTabCount() - 1);
    }
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        for (IOption option : options) {
          option.apply();
        }
        dispose();
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(tabs);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(frame);
    setVisible(true);
  }
}
