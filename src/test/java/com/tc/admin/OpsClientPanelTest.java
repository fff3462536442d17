/*
 * Drives OpsClientPanel on the Swing event thread through its connect form. A fresh preferences
 * node supplies the starting host and port, and the tests type ports and press Enter. They then
 * check the page buttons, the status label and the switch to the dashboard against a JmxFixture.
 */
package com.tc.admin;

import static com.tc.admin.JmxFixture.edt;
import static com.tc.admin.JmxFixture.find;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.admin.common.ButtonSet;
import com.tc.admin.common.XButton;
import com.tc.admin.common.XLabel;

import java.awt.Container;
import java.util.prefs.Preferences;

import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Test;

public class OpsClientPanelTest {
  /**
   * One node per instance, named with nanoTime, so a stored host and port never leak between
   * tests; removePrefs deletes it.
   */
  private final Preferences prefs = Preferences.userRoot().node("tc-admin-test-" + System.nanoTime());
  private OpsClientPanel    panel;

  @After
  public void removePrefs() throws Exception {
    prefs.removeNode();
  }

  private ConnectPanel open(String host, int port) throws Exception {
    // Written before the panel is built because the panel reads them at construction, as the first
    // test checks.
    prefs.node("OpsClient/cluster").put("host", host);
    prefs.node("OpsClient/cluster").putInt("port", port);
    panel = onEdt(() -> new OpsClientPanel(new OpsClientContext(prefs)));
    return find(panel, ConnectPanel.class).get(0);
  }

  private boolean pageButtonsDisabled() {
    // The page buttons count as disabled only if every toggle in the first ButtonSet is both
    // disabled and unselected.
    for (JToggleButton b : find(find(panel, ButtonSet.class).get(0), JToggleButton.class)) {
      if (b.isEnabled() || b.isSelected()) return false;
    }
    return true;
  }

  private void enterPort(ConnectPanel form, String port) throws Exception {
    edt(() -> {
      form.getPortField().setText(port);
      // postActionEvent fires the field's action listeners as pressing Enter would.
      form.getPortField().postActionEvent();
    });
  }

  @Test
  public void opensOnTheConnectPageWithThePrefsHostAndPort() throws Exception {
    ConnectPanel form = open("example-host", 1234);
    assertEquals("example-host", form.getHostField().getText());
    assertEquals("1234", form.getPortField().getText());
    assertTrue(form.getParent().isVisible());
    assertEquals(6, find(panel, ButtonSet.class).get(0).getComponentCount());
    assertTrue(pageButtonsDisabled());
  }

  @Test
  public void refusesABadPortAndShowsTheConnectError() throws Exception {
    ConnectPanel form = open("localhost", 1234);
    enterPort(form, "abc");
    // A non-numeric port is refused, and the field goes back to the last good value.
    assertEquals("1234", form.getPortField().getText());

    // Nothing listens on a freshly probed free port, so the attempt fails with a connect error.
    enterPort(form, Integer.toString(JmxFixture.freePort()));
    // The status label is the second child of the form's container.
    XLabel status = (XLabel) ((Container) form.getParent()).getComponent(1);
    waitFor(() -> onEdt(() -> status.getText().startsWith("Cannot connect to localhost:")));
  }

  @Test
  public void connectsToTheDashboardAndDisconnectsToTheConnectPage() throws Exception {
    try (JmxFixture server = new JmxFixture()) {
      ConnectPanel form = open("localhost", 1234);
      TOCDashboardPanel dashboard = find(panel, TOCDashboardPanel.class).get(0);
      enterPort(form, Integer.toString(server.port));
      waitFor(() -> onEdt(() -> dashboard.isVisible() && !form.getParent().isVisible()));
      boolean overview = false;
      for (XLabel label : find(panel, XLabel.class)) {
        overview |= label.getText().startsWith("<html><p>Connected via localhost:" + server.port + "<br>");
      }
      assertTrue(overview);
      assertFalse(pageButtonsDisabled());

      for (XButton b : find(panel, XButton.class)) {
        // Only the visible Disconnect button is clicked, and the click runs on the event thread.
        if (b.isVisible() && "Disconnect".equals(b.getText())) edt(b::doClick);
      }
      waitFor(() -> onEdt(() -> form.getParent().isVisible() && pageButtonsDisabled()));
    }
  }
}
