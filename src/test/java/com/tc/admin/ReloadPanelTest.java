package com.tc.admin;

import static com.tc.admin.JmxFixture.edt;
import static com.tc.admin.JmxFixture.find;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.admin.common.XButton;
import com.tc.admin.common.XLabel;
import com.tc.admin.model.EnterpriseClusterModel;
import com.tc.config.schema.setup.TopologyReloadStatus;

import java.util.prefs.Preferences;

import org.junit.Test;

public class ReloadPanelTest {
  private String reload(ReloadPanel panel) throws Exception {
    edt(find(panel, XButton.class).get(0)::doClick);
    waitFor(() -> onEdt(() -> find(panel, XButton.class).get(0).isEnabled() && texts(panel).contains("RELOADING")));
    return texts(panel);
  }

  private static String texts(ReloadPanel panel) {
    StringBuilder sb = new StringBuilder();
    for (XLabel label : find(panel, XLabel.class)) {
      sb.append(label.getText()).append('\n');
    }
    return sb.toString();
  }

  @Test
  public void reloadListsTheResultsAndMarksTheRun() throws Exception {
    try (JmxFixture server = new JmxFixture("127.0.0.11:1001")) {
      EnterpriseClusterModel model = server.connect(new EnterpriseClusterModel());
      ReloadPanel panel = new ReloadPanel(new OpsClientContext(Preferences.userRoot()), model);

      server.reloadStatus = TopologyReloadStatus.TOPOLOGY_CHANGE_UNACCEPTABLE;
      String text = reload(panel);
      assertTrue(text.contains("RELOADING OF CONFIGURATION FAILED"));
      assertTrue(text.contains("Servers failed:\n<html>server-1 tc config has been modified"));
      assertFalse(server.clients.get(0).reloaded);

      server.reloadStatus = TopologyReloadStatus.TOPOLOGY_CHANGE_ACCEPTABLE;
      server.clients.get(0).reloadError = "bad *config*";
      text = reload(panel);
      assertTrue(text.contains("RELOADING OF CONFIGURATION WAS SUCCESSFUL"));
      assertTrue(text.contains("Clients with Exceptions:\n<html>127.0.0.11:1001 == bad config</html>"));
      assertFalse(text.contains("Servers failed:"));
    }
  }
}
