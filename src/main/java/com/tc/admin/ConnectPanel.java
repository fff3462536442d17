/*
 * Lays out the connect form on a grid bag and hands out its four controls through getters, so
 * other code can read the host and port and attach listeners to the toggle and the button. The
 * fields exist from construction, so the getters never return null.
 */
package com.tc.admin;

import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.common.XTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * The form of the connect page: host, port, auto-connect and the connect button. The
 * OpsClientPanel wires them.
 */
public class ConnectPanel extends XContainer {
  private final XTextField hostField = new XTextField();
  private final XTextField portField = new XTextField();
  private final JCheckBox  autoConnectToggle;
  private final JButton    connectButton;

  public ConnectPanel(OpsClientContext opsClientContext) {
    super(new GridBagLayout());

    // One constraints object is reused for every cell, so each change below carries over to the
    // cells added after it. With the default gridx, each add takes the next column of the row.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.anchor = GridBagConstraints.WEST;

    hostField.setColumns(20);
    portField.setColumns(6);
    add(new XLabel(opsClientContext.getString("host")), gbc);
    add(hostField, gbc);
    add(new XLabel(opsClientContext.getString("port")), gbc);
    add(portField, gbc);

    gbc.gridy = 1;
    gbc.gridwidth = 2;
    add(autoConnectToggle = new JCheckBox(opsClientContext.getString("auto.connect")), gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.EAST;
    add(connectButton = new JButton(opsClientContext.getString("connect")), gbc);
  }

  public XTextField getHostField() {
    return hostField;
  }

  public XTextField getPortField() {
    return portField;
  }

  public JCheckBox getAutoConnectToggle() {
    return autoConnectToggle;
  }

  public JButton getConnectButton() {
    return connectButton;
  }
}
