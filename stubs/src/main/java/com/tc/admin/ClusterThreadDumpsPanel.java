// Stand-in for the host console's thread dump panel: a button takes a dump of the cluster, which is listed by time and shown as text.
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XButton;
import com.tc.admin.common.XContainer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClusterThreadDumpsPanel extends XContainer {

  private final DefaultListModel<Dump> dumps    = new DefaultListModel<Dump>();
  private final JList<Dump>            list     = new JList<Dump>(dumps);
  private final JTextArea              textArea = new JTextArea();

  public ClusterThreadDumpsPanel(final ApplicationContext appContext, final ClusterThreadDumpProvider provider) {
    super(new BorderLayout());
    final XButton button = new XButton("Take Thread Dump");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button.setEnabled(false);
        appContext.execute(new Runnable() {
          public void run() {
            final ClusterThreadDumpEntry entry = provider.takeThreadDump();
            final Dump dump = new Dump(entry.toString(), entry.getText());
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                dumps.addElement(dump);
                list.setSelectedValue(dump, true);
                button.setEnabled(true);
              }
            });
          }
        });
      }
    });
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        Dump dump = list.getSelectedValue();
        textArea.setText(dump != null ? dump.text : "");
        textArea.setCaretPosition(0);
      }
    });
    textArea.setEditable(false);
    add(button, BorderLayout.NORTH);
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), new JScrollPane(textArea)));
  }

  private static class Dump {
    final String time;
    final String text;

    Dump(String time, String text) {
      this.time = time;
      this.text = text;
    }

    public String toString() {
      return time;
    }
  }
}
