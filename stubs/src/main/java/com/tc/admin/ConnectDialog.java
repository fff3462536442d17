// Stand-in for the host console's connect dialog: shown, it opens a connector to the model's host and port on a thread, hides, and tells its listener how it went.
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.model.ClusterModel;

import java.awt.Frame;

import javax.management.remote.JMXConnector;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ConnectDialog extends JDialog {

  private final ClusterModel       clusterModel;
  private final ConnectionListener listener;
  private final JLabel             label = new JLabel();
  private volatile JMXConnector    connector;
  private volatile Exception       error;

  public ConnectDialog(ApplicationContext appContext, Frame frame, ClusterModel clusterModel,
                       ConnectionListener listener) {
    super(frame, frame != null ? frame.getTitle() : null, false);
    this.clusterModel = clusterModel;
    this.listener = listener;
    label.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
    getContentPane().add(label);
  }

  public void center() {
    pack();
    setLocationRelativeTo(getOwner());
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible && !isVisible()) {
      connector = null;
      error = null;
      label.setText("Connecting to " + clusterModel.getHost() + ":" + clusterModel.getPort() + " ...");
      pack();
      new Thread(new Runnable() {
        public void run() {
          try {
            connector = clusterModel.openConnector();
          } catch (Exception e) {
            error = e;
          }
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              setVisible(false);
              if (connector != null) {
                listener.handleConnection();
              } else {
                listener.handleException();
              }
            }
          });
        }
      }, "ConnectDialog").start();
    }
    super.setVisible(visible);
  }

  public JMXConnector getConnector() {
    return connector;
  }

  public Exception getError() {
    return error;
  }
}
