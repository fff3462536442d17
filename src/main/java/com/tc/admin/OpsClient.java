/*
 * Starts the console on the Swing event thread. It builds the context on this package's user
 * preferences node, then the main panel, then a File menu whose Quit item calls the panel's
 * handleQuit.
 */
package com.tc.admin;

import com.tc.admin.common.XFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the operations console: a frame holding an OpsClientPanel. Closing the frame or File, Quit
 * stores the prefs and exits.
 */
public class OpsClient {
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        OpsClientContext context = new OpsClientContext(Preferences.userNodeForPackage(OpsClient.class));
        XFrame frame = new XFrame(context.getString("ops.client.title"));
        final OpsClientPanel panel = new OpsClientPanel(context);
        JMenu fileMenu = new JMenu(context.getString("file"));
        JMenuItem quitItem = new JMenuItem(context.getString("quit"));
        JMenuBar menuBar = new JMenuBar();

        quitItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            panel.handleQuit();
          }
        });
        fileMenu.add(quitItem);
        menuBar.add(fileMenu);
        frame.setJMenuBar(menuBar);
        // Closing the window does nothing on its own, so the window listener below is the only way
        // to close it. Both that listener and Quit go through handleQuit; with another close
        // operation, the frame could go away without calling it.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            panel.handleQuit();
          }
        });
        frame.getContentPane().add(panel);
        frame.setSize(1000, 700);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
      }
    });
  }
}
