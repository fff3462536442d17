/*
 * Runs standalone. It opens the JMX connection on the main thread before any window exists, then
 * builds a tabbed frame on the event thread. The pending transactions chart comes first, followed
 * by one tab per client, titled with its remote address. The ServersNode stub lets a pick on the
 * chart select a tab.
 */
package com.tc.admin.dso;

import com.tc.admin.OpsClientContext;
import com.tc.admin.PendingClientTransactionsPanel;
import com.tc.admin.ServersNode;
import com.tc.admin.common.XFrame;
import com.tc.admin.model.ClusterModel;
import com.tc.admin.model.IClient;

import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Example of the admin console panels: connects the cluster model to the server at host and port
 * (arguments; localhost 9520 by default) and shows the pending transactions chart and a panel per
 * client. Double-clicking a client's bar picks its tab.
 */
public class ClientPanelsExample {
  public static void main(String[] args) {
    final ClusterModel model = new ClusterModel();
    final OpsClientContext context = new OpsClientContext(Preferences.userNodeForPackage(ClientPanelsExample.class));

    if (args.length > 0) model.setHost(args[0]);
    // A port argument that is not a number throws NumberFormatException and ends the program
    // before any connection is tried.
    if (args.length > 1) model.setPort(Integer.parseInt(args[1]));
    try {
      model.setJMXConnector(model.openConnector());
    } catch (IOException e) {
      System.err.println(model.getConnectErrorMessage(e));
      // Without a connection there is nothing to show, so the model's message is printed and the
      // process exits with status 1.
      System.exit(1);
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        show(context, model);
      }
    });
  }

  private static void show(OpsClientContext context, ClusterModel clusterModel) {
    XFrame frame = new XFrame("Client panels: " + clusterModel.getHost() + ":" + clusterModel.getPort());
    final JTabbedPane tabs = new JTabbedPane();
    ServersNode serversNode = new ServersNode() {
      public void selectClientNode(String remoteAddress) {
        // indexOfTab returns -1 for an address that has no tab, such as a client that joined after
        // startup; Math.max turns that into 0, the chart tab.
        tabs.setSelectedIndex(Math.max(0, tabs.indexOfTab(remoteAddress)));
      }
    };

    tabs.addTab(context.getString("dso.pending.client.transactions"),
                new PendingClientTransactionsPanel(context, clusterModel, serversNode));
    for (IClient client : clusterModel.getClients()) {
      tabs.addTab(client.getRemoteAddress(), new EnterpriseClientPanel(context, client));
    }
    frame.getContentPane().add(tabs);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(800, 500);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
