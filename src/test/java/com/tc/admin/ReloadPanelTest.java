/*
 * Tests a reload panel against a JMX fixture. The reload helper clicks the panel's first button
 * and waits for the reload to finish, then returns the text of every label. The test first checks
 * a successful reload that reports a client exception, and that labels are added only on the event
 * thread. When a display exists, it shows the panel, checks that the screen matches what the panel
 * paints, and then runs a second reload that fails.
 */
package com.tc.admin;

import static com.tc.admin.JmxFixture.edt;
import static com.tc.admin.JmxFixture.find;
import static com.tc.admin.JmxFixture.onEdt;
import static com.tc.admin.JmxFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.tc.admin.common.XButton;
import com.tc.admin.common.XFrame;
import com.tc.admin.common.XLabel;
import com.tc.admin.model.EnterpriseClusterModel;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ReloadPanelTest {
  /**
   * Clicks the first XButton on the event thread, then polls until that button is enabled and some
   * label reads RELOADING. Both together mark the end of a reload. The returned string is the
   * label text at that moment.
   */
  private String reload(ReloadPanel panel) throws Exception {
    edt(find(panel, XButton.class).get(0)::doClick);
    waitFor(() -> onEdt(() -> find(panel, XButton.class).get(0).isEnabled() && texts(panel).contains("RELOADING")));
    return texts(panel);
  }

  /**
   * Appends each label's text and a newline, in the order find returns them, so assertions can
   * match across label boundaries such as "\n<html>". A panel with no labels gives an empty
   * string.
   */
  private static String texts(ReloadPanel panel) {
    StringBuilder sb = new StringBuilder();
    for (XLabel label : find(panel, XLabel.class)) {
      sb.append(label.getText()).append('\n');
    }
    return sb.toString();
  }

  /**
   * Paints the panel offscreen and grabs the same rectangle from the screen. The result is true
   * only when every pixel matches, so waitFor can use it to wait until the displayed panel has
   * caught up with a change.
   */
  private static boolean screenShowsWhatThePanelPaints(ReloadPanel panel) throws Exception {
    // The screen location is read on the event thread, and it exists only while the panel is
    // showing.
    Rectangle r = onEdt(() -> new Rectangle(panel.getLocationOnScreen(), panel.getSize()));
    BufferedImage painted = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
    edt(() -> panel.paint(painted.getGraphics()));
    // With the scan size equal to the width, each getRGB call returns the whole grid row by row in
    // one array, so a single Arrays.equals compares every pixel.
    return Arrays.equals(painted.getRGB(0, 0, r.width, r.height, null, 0, r.width),
                         new Robot().createScreenCapture(r).getRGB(0, 0, r.width, r.height, null, 0, r.width));
  }

  @Test
  public void reloadThroughTheServerBeanShowsOnlyTheLastResult() throws Exception {
    try (JmxFixture server = new JmxFixture("127.0.0.11:1001")) {
      EnterpriseClusterModel model = server.connect(new EnterpriseClusterModel());
      ReloadPanel panel = new ReloadPanel(new OpsClientContext(Preferences.userRoot()), model);
      server.clients.get(0).reloadError = "bad *config*";
      // The flag starts true, and compareAndSet(true, ...) can only clear it. One add off the
      // event thread makes it false for good, even if later adds happen on the event thread.
      AtomicBoolean addedOnEdt = new AtomicBoolean(true);
      panel.addContainerListener(new ContainerAdapter() {
        public void componentAdded(ContainerEvent e) {
          addedOnEdt.compareAndSet(true, SwingUtilities.isEventDispatchThread());
        }
      });
      String text = reload(panel);
      assertTrue(addedOnEdt.get());
      assertTrue(text.contains("WAS SUCCESSFUL\n<html>Servers with config unchanged: [server-1]</html>\n"));
      // The error was set as "bad *config*", but the panel is expected to show it as "bad config".
      assertTrue(text.contains("Clients with Exceptions:\n<html>127.0.0.11:1001 == bad config</html>"));

      // If there is no display, the test is skipped here, after the text checks have already
      // passed.
      assumeFalse("needs a display to show the page", GraphicsEnvironment.isHeadless());
      XFrame frame = onEdt(() -> {
        XFrame f = new XFrame("Reload");
        f.getContentPane().add(panel);
        f.setSize(700, 400);
        f.setVisible(true);
        return f;
      });
      // Waits until the first result is on screen before changing the fixture.
      waitFor(() -> screenShowsWhatThePanelPaints(panel));
      server.clients.get(0).reloaded = false;
      // Clears the client's flag and changes the groups, which the test expects to make the reload
      // fail with a still-alive message for server-1.
      server.groups("server-1;gamma");
      assertTrue(reload(panel).endsWith("FAILED\nServers failed:\n<html>server-1 has some connected server still alive."
                                        + " Check server logs.</html>\n"));
      // After a failed reload, the client must not have been reloaded.
      assertFalse(server.clients.get(0).reloaded);
      waitFor(() -> screenShowsWhatThePanelPaints(panel));
      edt(frame::dispose);
    }
  }
}
