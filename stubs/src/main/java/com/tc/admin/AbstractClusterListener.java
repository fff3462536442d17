// Stand-in for the host console's cluster listener: runs each cluster model change on the event thread and turns it into a connected, ready or connect-error call.
package com.tc.admin;

import com.tc.admin.model.IClusterModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public abstract class AbstractClusterListener implements PropertyChangeListener {

  protected final IClusterModel clusterModel;

  protected AbstractClusterListener(IClusterModel clusterModel) {
    this.clusterModel = clusterModel;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    Runnable r = createPropertyChangeRunnable(evt);
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  protected PropertyChangeRunnable createPropertyChangeRunnable(PropertyChangeEvent evt) {
    return new PropertyChangeRunnable(evt);
  }

  public class PropertyChangeRunnable implements Runnable {
    protected final PropertyChangeEvent pce;

    public PropertyChangeRunnable(PropertyChangeEvent pce) {
      this.pce = pce;
    }

    public void run() {
      try {
        String prop = pce.getPropertyName();
        if (IClusterModel.PROP_CONNECTED.equals(prop)) {
          handleConnected();
        } else if (IClusterModel.PROP_READY.equals(prop)) {
          handleReady();
        } else if (IClusterModel.PROP_CONNECT_ERROR.equals(prop)) {
          handleConnectError((Exception) pce.getNewValue());
        }
      } catch (Exception e) {
        handleUncaughtError(e);
      }
    }
  }

  protected void handleConnectError(Exception e) {
  }

  protected void handleConnected() {
  }

  protected void handleReady() {
  }

  protected void handleUncaughtError(Exception e) {
    e.printStackTrace();
  }
}
