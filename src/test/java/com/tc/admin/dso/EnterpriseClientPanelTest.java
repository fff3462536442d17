/*
 * Shows a client panel in a frame and clicks its first button. It then answers the confirmation
 * dialog with Yes and waits until the fixture's client reports that it was killed. This needs a
 * display, because the dialog must actually appear.
 */
package com.tc.admin.dso;

import static com.tc.admin.JmxFixture.edt;
import static com.tc.admin.JmxFixture.find;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assume.assumeFalse;

import com.tc.admin.JmxFixture;
import com.tc.admin.OpsClientContext;
import com.tc.admin.common.XButton;
import com.tc.admin.common.XFrame;
import com.tc.admin.model.ClusterModel;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.Test;

public class EnterpriseClientPanelTest {
  @Test
  public void disconnectAsksThenKillsTheClient() throws Exception {
    assumeFalse("needs a display for the confirmation", GraphicsEnvironment.isHeadless());
    try (JmxFixture server = new JmxFixture("127.0.0.11:1001")) {
      ClusterModel model = server.connect(new ClusterModel());
      XFrame frame = onEdt(() -> {
        XFrame f = new XFrame("Client");
        OpsClientContext context = new OpsClientContext(Preferences.userRoot());
        f.getContentPane().add(new EnterpriseClientPanel(context, model.getClients()[0]));
        f.pack();
        f.setVisible(true);
        return f;
      });
      // Clicks the first XButton found in the frame, on the event thread.
      edt(find(frame, XButton.class).get(0)::doClick);
      // Polls on the event thread for any showing JDialog and clicks each of its buttons labelled
      // Yes. It returns true once such a dialog is found, even if none of its buttons says Yes, so
      // the wait for the kill is what decides the result.
      waitFor(() -> onEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) {
            for (JButton b : find(w, JButton.class)) {
              if ("Yes".equals(b.getText())) b.doClick();
            }
            return true;
          }
        }
        return false;
      }));
      waitFor(() -> server.clients.get(0).killed);
      edt(frame::dispose);
    }
  }
}
