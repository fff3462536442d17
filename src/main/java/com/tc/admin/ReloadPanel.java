/*
 * Offers a Reload button that asks every server in every server group to reload its configuration
 * on a background thread, then, if no server returned a rejecting status, asks every client to
 * reload too, and lists the outcome below the button. ReloadActionListener clears the previous
 * results and starts a ReloadWorker thread. The worker sorts the servers into status sets and
 * maps, then queues updateLabels on the event thread, which adds labels and records them in the
 * three component lists so reset can remove them. Clicks are ignored while isReloadInProgress is
 * set, and the button stays disabled until the worker finishes.
 */
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XAbstractAction;
import com.tc.admin.common.XButton;
import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.model.EnterpriseClusterModel;
import com.tc.admin.model.EnterpriseDSOClient;
import com.tc.admin.model.EnterpriseServer;
import com.tc.admin.model.IClient;
import com.tc.admin.model.IServer;
import com.tc.admin.model.IServerGroup;
import com.tc.config.schema.setup.ConfigurationSetupException;
import com.tc.config.schema.setup.TopologyReloadStatus;
import com.tc.util.Assert;
import com.tc.util.concurrent.ThreadUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class ReloadPanel extends XContainer {
  private final EnterpriseClusterModel   clusterModel;
  private final XButton                  reloadButton;
  private final XLabel                   statusLabel                 = new XLabel();
  private final XLabel                   deadServersLabel            = new XLabel();
  private final XLabel                   serversConfigUnchangedLabel = new XLabel();
  /**
   * Hold the spacers and labels that each result section adds, so reset removes exactly those; the
   * two fixed labels are removed directly.
   */
  private final ArrayList<Component>     serversConfigFailedLabels   = new ArrayList<Component>();
  private final ArrayList<Component>     serversWithExceptionLabels  = new ArrayList<Component>();
  private final ArrayList<Component>     clientsWithExceptionsLabels = new ArrayList<Component>();
  private boolean                        isReloadInProgress          = false;
  
  private static final boolean           DEBUG                       = false;
  /**
   * Maps the rejecting statuses to a suffix printed after the server's name in the failed list.
   */
  private static final Map<TopologyReloadStatus, String> STATUS_TO_MESSAGE   = new HashMap<TopologyReloadStatus, String>();

  static {
    STATUS_TO_MESSAGE.put(TopologyReloadStatus.SERVER_STILL_ALIVE, Messages.SERVER_STILL_ALIVE);
    STATUS_TO_MESSAGE.put(TopologyReloadStatus.SPECIFY_MIRROR_GROUPS, Messages.SPECIFY_MIRROR_GROUPS);
    STATUS_TO_MESSAGE.put(TopologyReloadStatus.TOPOLOGY_CHANGE_UNACCEPTABLE, Messages.TOPOLOGY_CHANGE_UNACCEPTABLE);
  }

  public ReloadPanel(ApplicationContext appContext, EnterpriseClusterModel clusterModel) {
    super(new BorderLayout());

    this.clusterModel = clusterModel;

    // The BoxLayout along the page axis stacks components in the order they are added, so result
    // sections always appear below statusLabel.
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

    add(Box.createRigidArea(new Dimension(0, 10)));
    add(new XLabel(Messages.HELP_MESSAGE));
    add(Box.createRigidArea(new Dimension(0, 10)));

    reloadButton = new XButton("Reload");
    reloadButton.addActionListener(new ReloadActionListener());

    add(reloadButton);

    add(Box.createRigidArea(new Dimension(0, 10)));
    add(statusLabel);
    add(Box.createRigidArea(new Dimension(0, 10)));
    clusterModel.addPropertyChangeListener(new ReloadPropertyChangeListener());
  }

  public class ReloadPropertyChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only a transition to not-ready clears the results; events while the model is ready leave
      // them shown.
      if (!clusterModel.isReady()) {
        // On the event thread, where the reload's results are also added.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            reset();
          }
        });
      }
    }
  }

  /**
   * Removing components does not re-layout the container by itself, hence revalidate and repaint;
   * the lists are cleared so the next updateLabels starts from empty.
   */
  private void reset() {
    statusLabel.setText("");
    statusLabel.setIcon(null);
    deadServersLabel.setText("");
    serversConfigUnchangedLabel.setText("");

    remove(deadServersLabel);
    remove(serversConfigUnchangedLabel);

    for (Component component : serversConfigFailedLabels) {
      remove(component);
    }
    for (Component component : serversWithExceptionLabels) {
      remove(component);
    }
    for (Component component : clientsWithExceptionsLabels) {
      remove(component);
    }

    serversWithExceptionLabels.clear();
    clientsWithExceptionsLabels.clear();
    serversConfigFailedLabels.clear();
    revalidate();
    repaint();
  }

  private class ReloadActionListener extends XAbstractAction {
    public synchronized void actionPerformed(ActionEvent e) {
      if (isReloadInProgress) { return; }

      reset();
      reloadButton.setEnabled(false);
      // The reload runs on its own thread because it makes remote calls and sleeps, which would
      // freeze the event thread.
      new Thread(new ReloadWorker()).start();
    }

  }

  private class ReloadWorker implements Runnable {

    public void run() {
      // The finally block clears the flag, re-enables the button and lays out and repaints the
      // results, even if a reload or an assertion throws. The results and the button are changed on
      // the event thread.
      isReloadInProgress = true;
      try {
      
      // With one attempt the loop body runs exactly once: after the pass, maxAttempts drops from 1
      // to 0 and the condition ends the loop even if servers remain, after a single 2000 ms sleep.
      int maxAttempts = 1;
        List<IServer> serversToReload = new ArrayList<IServer>(getServers());

        Map<IServer, TopologyReloadStatus> failedServers = new HashMap<IServer, TopologyReloadStatus>();
        Set<IServer> serversDead = new HashSet<IServer>();
        Set<IServer> serversTopologyUnchanged = new HashSet<IServer>();
        Map<IServer, String> serversWithExceptions = new HashMap<IServer, String>();

        do {
          List<IServer> serversDone = new ArrayList<IServer>();

          for (IServer server : serversToReload) {
            Assert.assertTrue(server instanceof EnterpriseServer);
            TopologyReloadStatus status;
            try {
              status = ((EnterpriseServer) server).reloadConfiguration();
            } catch (Exception e) {
              // String.valueOf turns a null message into "null"; asterisks are stripped before the
              // text goes into an HTML label.
              String message = String.valueOf(e.getMessage()).replace("*", "");
              serversWithExceptions.put(server, message);
              // A server that throws counts as done, is not retried, and is reported only under
              // exceptions, not under failed servers.
              serversDone.add(server);
              continue;
            }

            // The condition reduces to a non-null status other than TOPOLOGY_UNCHANGED. For
            // example, SERVER_STILL_ALIVE marks the server done and failed, while
            // TOPOLOGY_CHANGE_ACCEPTABLE marks it done only; the server's dead mark from any
            // earlier pass is dropped.
            if (status != null
                && (status.equals(TopologyReloadStatus.TOPOLOGY_CHANGE_ACCEPTABLE) || !status
                    .equals(TopologyReloadStatus.TOPOLOGY_UNCHANGED))) {
              serversDone.add(server);
              serversDead.remove(server);
              if (!status.equals(TopologyReloadStatus.TOPOLOGY_CHANGE_ACCEPTABLE)) {
                failedServers.put(server, status);
              }
            } else if (status == TopologyReloadStatus.TOPOLOGY_UNCHANGED) {
              serversTopologyUnchanged.add(server);
            } else if (status == null) {
              serversDead.add(server);
            }
          }
          // Removed after the for-each so that the list is not modified while it is being
          // iterated.
          serversToReload.removeAll(serversDone);
          maxAttempts--;
          ThreadUtil.reallySleep(2000);
        } while (!(serversToReload.size() == 0 || maxAttempts <= 0));

        Map<IClient, String> clientsWithExceptions = new HashMap<IClient, String>();
        // Only status rejections block the client reload; servers that threw exceptions do not.
        if (failedServers.isEmpty()) {
          IClient[] clients = clusterModel.getClients();
          for (IClient client : clients) {
            Assert.assertTrue(client instanceof EnterpriseDSOClient);
            try {
              ((EnterpriseDSOClient) client).reloadConfiguration();
            } catch (ConfigurationSetupException e) {
              String message = String.valueOf(e.getMessage()).replace("*", "");
              clientsWithExceptions.put(client, message);
            }
          }
        }
        // Queued before the finally block's runnable, so that runnable's revalidate and repaint
        // lay out the labels added here.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            updateLabels(serversTopologyUnchanged, failedServers, serversDead, serversWithExceptions,
                         clientsWithExceptions);
          }
        });
      } finally {
        isReloadInProgress = false; 
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            reloadButton.setEnabled(true);
            revalidate();
            repaint();
          }
        });
      }
    }

    private void updateLabels(Set<IServer> serversCfgUnchanged, Map<IServer, TopologyReloadStatus> failedServers,
                              Set<IServer> serversDead, Map<IServer, String> serversWithExceptions,
                              Map<IClient, String> clientsWithExceptions) {
      // The overall result fails only on rejecting statuses or exceptions; unchanged or
      // unreachable servers still count as passed.
      if (failedServers.isEmpty() && serversWithExceptions.isEmpty()) {
        statusLabel.setText(Messages.STATUS_PASSED);
        setIcon(true, statusLabel);
      } else {
        statusLabel.setText(Messages.STATUS_FAILED);
        setIcon(false, statusLabel);
      }
      statusLabel.setFont(new Font("", Font.BOLD, 12));

      if (!serversCfgUnchanged.isEmpty()) {
        // Appending the set uses its toString, for example "[s1, s2]", with HashSet order
        // unspecified.
        String text = Messages.CONFIG_UNCHANGED + serversCfgUnchanged;
        serversConfigUnchangedLabel.setText(getHtmlText(text));
        add(serversConfigUnchangedLabel);
      }

      if (!serversDead.isEmpty()) {
        String text = Messages.SERVERS_DEAD + serversDead;
        deadServersLabel.setText(getHtmlText(text));
        add(deadServersLabel);
      }

      if (!failedServers.isEmpty()) {
        // Each section's spacer and header go into its component list along with its entries, so
        // reset removes the whole section.
        Component comp = Box.createRigidArea(new Dimension(0, 10));
        serversConfigFailedLabels.add(comp);
        add(comp);

        XLabel label = new XLabel("Servers failed:");
        label.setFont(new Font("", Font.BOLD, 12));
        serversConfigFailedLabels.add(label);

        add(label);
      }

      for (Map.Entry<IServer, TopologyReloadStatus> serverStatus : failedServers.entrySet()) {
        // A status with no entry in STATUS_TO_MESSAGE appends the text "null".
        String text = serverStatus.getKey() + STATUS_TO_MESSAGE.get(serverStatus.getValue());
        XLabel label = new XLabel(getHtmlText(text));
        serversConfigFailedLabels.add(label);
        add(label);
      }

      if (!serversWithExceptions.isEmpty()) {
        Component comp = Box.createRigidArea(new Dimension(0, 10));
        serversWithExceptionLabels.add(comp);
        add(comp);

        XLabel label = new XLabel("Servers with Exceptions:");
        label.setFont(new Font("", Font.BOLD, 12));
        serversWithExceptionLabels.add(label);
        add(label);
      }

      for (Map.Entry<IServer, String> serverException : serversWithExceptions.entrySet()) {
        String text = serverException.getKey() + " == " + serverException.getValue();
        XLabel label = new XLabel(getHtmlText(text));
        serversWithExceptionLabels.add(label);
        add(label);
      }

      if (!clientsWithExceptions.isEmpty()) {
        Component comp = Box.createRigidArea(new Dimension(0, 10));
        clientsWithExceptionsLabels.add(comp);
        add(comp);

        XLabel label = new XLabel("Clients with Exceptions:");
        label.setFont(new Font("", Font.BOLD, 12));
        clientsWithExceptionsLabels.add(label);
        add(label);
      }

      for (Map.Entry<IClient, String> clientException : clientsWithExceptions.entrySet()) {
        String text = clientException.getKey() + " == " + clientException.getValue();
        XLabel label = new XLabel(getHtmlText(text));
        clientsWithExceptionsLabels.add(label);
        add(label);
      }
    }

    /**
     * The leading slash makes getResource resolve the icon from the classpath root rather than
     * relative to this class's package.
     */
    private void setIcon(boolean success, XLabel label) {
      if (success) {
        label.setIcon(new ImageIcon(getClass().getResource("/com/tc/admin/icons/correct.gif")));
      } else {
        label.setIcon(new ImageIcon(getClass().getResource("/com/tc/admin/icons/wrong.gif")));
      }
    }

    /**
     * A JLabel renders its text as HTML only when the text starts with the html tag.
     */
    private String getHtmlText(String text) {
      return "<html>" + text + "</html>";
    }

    /**
     * Flattens the members of each group, in group order, into a new list that the worker then
     * shrinks with removeAll.
     */
    private List<IServer> getServers() {
      ArrayList<IServer> serverList = new ArrayList<IServer>();
      IServerGroup[] groups = clusterModel.getServerGroups();
      for (IServerGroup group : groups) {
        IServer[] servers = group.getMembers();
        serverList.addAll(Arrays.asList(servers));
      }
      return serverList;
    }

  }

  /**
   * The three status suffixes begin with a space because they are appended directly to a server's
   * toString.
   */
  private static interface Messages {
    public static final String STATUS_FAILED                 = "RELOADING OF CONFIGURATION FAILED";
    public static final String STATUS_PASSED                 = "RELOADING OF CONFIGURATION WAS SUCCESSFUL";
    public static final String CONFIG_UNCHANGED              = "Servers with config unchanged: ";
    public static final String SERVERS_DEAD                  = "Servers that could not be reached: ";
    public static final String HELP_MESSAGE                  = "<html><b>ADDING/REMOVING SERVER TO A STRIPE </b><br><br>"
                                                                 + "Steps to follow to add/remove server to a stripe:"
                                                                 + "<ul>"
                                                                 + " <li> Change tc config file on all the servers and the clients</li>"
                                                                 + "<li> If any server is being removed, then kill that server before trying to reload</li>"
                                                                 + "<li> Changes to the configuration for existing servers is not allowed i.e. dso port, jmx port, etc.</li>"
                                                                 + "<li> Once the above steps are taken care of, then press Reload button.</li>"
                                                                 + "<ul></html>";
    public static final String SERVER_STILL_ALIVE            = " has some connected server still alive. Check server logs.";
    public static final String SPECIFY_MIRROR_GROUPS         = " tc config has no mirror groups specified. Check dev console and give group names.";
    public static final String TOPOLOGY_CHANGE_UNACCEPTABLE  = " tc config has been modified in a manner which is not allowed. Please look at the server logs.";
  }

}
