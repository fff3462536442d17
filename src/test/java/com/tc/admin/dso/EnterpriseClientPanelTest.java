package com.tc.admin.dso;

import static com.tc.admin.JmxFixture.find;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertFalse;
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
  private static void answer(final String button) throws Exception {
    waitFor(() -> onEdt(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          for (JButton b : find(w, JButton.class)) {
            if (button.equals(b.getText())) b.doClick();
          }
          return true;
        }
      }
      return false;
    }));
  }

  @Test
  public void disconnectAsksThenKillsTheClient() throws Exception {
    assumeFalse("needs a display for the confirmation", GraphicsEnvironment.isHeadless());
    try (JmxFixture server = new JmxFixture("10.0.0.1:1001")) {
      final ClusterModel model = new ClusterModel();
      model.setPort(server.port);
      model.connect();
      waitFor(model::isReady);
      final XFrame frame = onEdt(() -> {
        XFrame f = new XFrame("Client");
        f.getContentPane().add(new EnterpriseClientPanel(new OpsClientContext(Preferences.userRoot()), model
            .getClients()[0]));
        f.pack();
        f.setVisible(true);
        return f;
      });
      final XButton disconnect = find(frame, XButton.class).get(0);
      onEdt(() -> {
        disconnect.doClick();
        return null;
      });
      answer("No");
      assertFalse(server.client(0).killed);
      onEdt(() -> {
        disconnect.doClick();
        return null;
      });
      answer("Yes");
      waitFor(() -> server.client(0).killed);
      onEdt(() -> {
        frame.dispose();
        return null;
      });
    }
  }
}
