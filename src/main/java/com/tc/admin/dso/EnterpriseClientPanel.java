/*
 * Adds a disconnect button to the client panel that this class extends, and uses it to end a
 * connected client. A click first asks the user to confirm in a Yes/No dialog. Only a Yes answer
 * calls killClient on the panel's client.
 */
package com.tc.admin.dso;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XButton;
import com.tc.admin.model.IClient;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class EnterpriseClientPanel extends ClientPanel {
  private XButton                   disconnectButton;
  /**
   * The icon is loaded once from the classpath when the class loads, and every panel instance
   * shares it.
   */
  private final static ImageIcon    disconnectIcon = new ImageIcon(EnterpriseClientPanel.class
                                                       .getResource("/com/tc/admin/icons/terminate_co.gif")); //$NON-NLS-1$

  public EnterpriseClientPanel(ApplicationContext appContext, IClient client) {
    super(appContext, client);
    
    disconnectButton = new XButton(appContext.getString("disconnect")); //$NON-NLS-1$
    disconnectButton.setIcon(disconnectIcon);
    
    // controlArea is inherited from ClientPanel; its layout is replaced here so that the button
    // sits at the west edge, inside a 3-pixel empty margin.
    controlArea.setLayout(new BorderLayout());
    controlArea.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    controlArea.add(disconnectButton, BorderLayout.WEST);

    disconnectButton.addActionListener(new DisconnectButtonHandler());
  }

  private class DisconnectButtonHandler implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The dialog is queued to run in a later pass of the Swing event queue, not inside the click
      // handler itself.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // The frame is used only for the dialog title, so the panel must be inside a Frame when
          // the button is clicked.
          Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, EnterpriseClientPanel.this);
          String msg = appContext.format("confirm.terminate", client); //$NON-NLS-1$
          int answer = JOptionPane.showConfirmDialog(disconnectButton, msg, frame.getTitle(), JOptionPane.YES_NO_OPTION);
          // Only an explicit Yes kills the client; No, or closing the dialog, does nothing.
          if (answer == JOptionPane.YES_OPTION) {
            client.killClient();
          }
        }
      });
    }
  }
  
  @Override
  public void tearDown() {
    super.tearDown();
    // The button reference is dropped after the parent class has done its own teardown.
    disconnectButton = null;
  }
}
