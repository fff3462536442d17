package com.tc.admin;

import static com.tc.admin.JmxFixture.find;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.admin.common.ButtonSet;
import com.tc.admin.common.PagedView;
import com.tc.admin.common.XButton;
import com.tc.admin.common.XLabel;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Test;

public class OpsClientPanelTest {
  private final Preferences prefs = Preferences.userRoot().node("tc-admin-test-" + System.nanoTime());
  private OpsClientPanel    panel;

  @After
  public void tearDown() throws Exception {
    prefs.removeNode();
  }

  private ConnectPanel open(String host, int port) throws Exception {
    prefs.node("OpsClient/cluster").put("host", host);
    prefs.node("OpsClient/cluster").putInt("port", port);
    panel = onEdt(new Callable<OpsClientPanel>() {
      public OpsClientPanel call() {
        return new OpsClientPanel(new OpsClientContext(prefs));
      }
    });
    return find(panel, ConnectPanel.class).get(0);
  }

  private boolean showing(String pageName) {
    for (Component page : find(panel, PagedView.class).get(0).getComponents()) {
      if (pageName.equals(page.getName())) return page.isVisible();
    }
    return false;
  }

  private boolean pageButtonsDisabled() {
    for (JToggleButton b : find(find(panel, ButtonSet.class).get(0), JToggleButton.class)) {
      if (b.isEnabled() || b.isSelected()) return false;
    }
    return true;
  }

  private void enterPort(final ConnectPanel form, final String port) throws Exception {
    onEdt(new Callable<Object>() {
      public Object call() {
        form.getPortField().setText(port);
        form.getPortField().postActionEvent();
        return null;
      }
    });
  }

  @Test
  public void opensOnTheConnectPageWithThePrefsHostAndPort() throws Exception {
    ConnectPanel form = open("example-host", 1234);
    assertEquals("example-host", form.getHostField().getText());
    assertEquals("1234", form.getPortField().getText());
    assertTrue(showing("connect"));
    assertEquals(6, find(find(panel, ButtonSet.class).get(0), JToggleButton.class).size());
    assertTrue(pageButtonsDisabled());
  }

  @Test
  public void refusesABadPortAndShowsTheConnectError() throws Exception {
    final ConnectPanel form = open("localhost", 1234);
    enterPort(form, "abc");
    assertEquals("1234", form.getPortField().getText());

    enterPort(form, Integer.toString(JmxFixture.freePort()));
    final XLabel status = (XLabel) ((java.awt.Container) form.getParent()).getComponent(1);
    waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return onEdt(new Callable<Boolean>() {
          public Boolean call() {
            return status.getText().startsWith("Cannot connect to localhost:");
          }
        });
      }
    });
  }

  @Test
  public void connectsToTheDashboardAndDisconnectsToTheConnectPage() throws Exception {
    try (JmxFixture server = new JmxFixture()) {
      ConnectPanel form = open("localhost", 1234);
      enterPort(form, Integer.toString(server.port));
      waitFor(new Callable<Boolean>() {
        public Boolean call() throws Exception {
          return onEdt(new Callable<Boolean>() {
            public Boolean call() {
              return showing("dashboard") && !showing("connect");
            }
          });
        }
      });
      boolean overview = false;
      for (XLabel label : find(panel, XLabel.class)) {
        overview |= label.getText().startsWith("<html><p>Connected via localhost:" + server.port + "<br>");
      }
      assertTrue(overview);
      assertFalse(pageButtonsDisabled());

      for (final XButton b : find(panel, XButton.class)) {
        if (b.isVisible() && "Disconnect".equals(b.getText())) onEdt(new Callable<Object>() {
          public Object call() {
            b.doClick();
            return null;
          }
        });
      }
      waitFor(new Callable<Boolean>() {
        public Boolean call() throws Exception {
          return onEdt(new Callable<Boolean>() {
            public Boolean call() {
              return showing("connect") && pageButtonsDisabled();
            }
          });
        }
      });
    }
  }
}
