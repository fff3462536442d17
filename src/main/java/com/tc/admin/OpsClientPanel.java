/*
 * Builds the operations client window: a left column of page toggles above a connection summary
 * and an options button, a paged view on the right holding a connect page and six cluster pages,
 * and a read-only status line at the bottom. At construction, the host, port and auto-connect
 * values are read from a preferences node and pushed into an EnterpriseClusterModel; updatePrefs
 * writes them back whenever they change. Connecting goes through connect and beginConnect, which
 * open one reused ConnectDialog with this panel as its ConnectionListener; handleConnection and
 * handleException then read the dialog's connector or error. ClusterListener follows model events
 * to switch pages, enable or disable the toggles and update labels as the cluster becomes
 * connected, ready or disconnected.
 */
package com.tc.admin;

import com.tc.admin.common.ButtonSet;
import com.tc.admin.common.PagedView;
import com.tc.admin.common.XAbstractAction;
import com.tc.admin.common.XButton;
import com.tc.admin.common.XContainer;
import com.tc.admin.common.XFrame;
import com.tc.admin.common.XLabel;
import com.tc.admin.common.XScrollPane;
import com.tc.admin.common.XSplitPane;
import com.tc.admin.common.XTextField;
import com.tc.admin.model.EnterpriseClusterModel;
import com.tc.admin.model.IClusterModel;
import com.tc.admin.options.OptionsDialog;
import com.tc.admin.options.RuntimeStatsOption;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.management.remote.JMXConnector;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Serves both as the controller registered on the OpsClientContext and as the listener given to
 * the connect dialog, so status, blocking, option and connection callbacks all land here.
 */
public class OpsClientPanel extends XContainer implements OpsClientController, ConnectionListener {
  private final OpsClientContext                    opsClientContext;
  private final EnterpriseClusterModel              clusterModel;
  /**
   * Holds one toggle per page; each toggle is named with the same constant as its page in
   * pagedView.
   */
  private ButtonSet                                 buttonSet;
  private final PageChangeListener                  pageChangeListener;
  private PagedView                                 pagedView;
  private TOCDashboardPanel                         dashboardPanel;
  private TOCManagePanel                            managePanel;
  private BackupPanel                               backupPanel;
  private ReloadPanel                               reloadPanel;
  private TOCDiagnosticsPanel                       diagnosticsPanel;
  private TOCLoggingPanel                           loggingPanel;
  /**
   * Read-only line at the bottom, filled by setStatus and emptied by clearStatus.
   */
  private XTextField                                statusLine;
  /**
   * This field and the three after it are taken from the ConnectPanel in createConnectPage, so
   * they stay null until the paged view has been built.
   */
  private XTextField                                hostField;
  private XTextField                                portField;
  private JCheckBox                                 autoConnectToggle;
  private JButton                                   connectButton;
  /**
   * Shows connection progress and connect errors on the connect page.
   */
  private XLabel                                    statusLabel;
  /**
   * Created on first use by getConnectDialog and reused for every later attempt.
   */
  private ConnectDialog                             connectDialog;
  private XLabel                                    connectedToLabel;
  private XButton                                   disconnectButton;
  private static ImageIcon                          connectIcon;
  private static ImageIcon                          disconnectIcon = new ImageIcon(
                                                                                   OpsClientPanel.class
                                                                                       .getResource("/com/tc/admin/icons/disconnect_co.gif"));

  /**
   * Each page name serves as a component name for both a toggle and a page, and as the key for the
   * toggle's localized text.
   */
  private static final String                       CONNECT        = "connect";
  private static final String                       DASHBOARD      = "dashboard";
  private static final String                       MANAGE         = "manage";
  private static final String                       BACKUP         = "backup";
  private static final String                       RELOAD         = "reload";
  private static final String                       DIAGNOSTICS    = "diagnostics";
  private static final String                       LOGGING        = "logging";

  static {
    connectIcon = new ImageIcon(OpsClientPanel.class.getResource("/com/tc/admin/icons/newex_wiz.gif"));
  }

  public OpsClientPanel(OpsClientContext opsClientContext) {
    super(new BorderLayout());

    this.opsClientContext = opsClientContext;
    // Registered before anything else so the context can route controller calls to this panel
    // while the rest is built.
    this.opsClientContext.setOpsClientController(this);
    clusterModel = new EnterpriseClusterModel();

    pageChangeListener = new PageChangeListener();

    add(statusLine = new XTextField(), BorderLayout.SOUTH);
    statusLine.setEditable(false);

    // Main: options panel + paged view
    JComponent leftSide = createMainOptions();
    // The paged view must be created here, before the host and port code below, because it is what
    // creates hostField, portField and connectButton.
    XSplitPane splitter = new XSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSide, createMainPagedView());

    // A resize weight of 0 gives all extra width to the paged view, and the left side's minimum
    // size is pinned to its preferred size so the divider cannot squeeze the buttons.
    splitter.setResizeWeight(0.0D);
    leftSide.setMinimumSize(leftSide.getPreferredSize());
    splitter.setDefaultDividerLocation(0.0D);
    // The divider position is stored under this preferences node.
    splitter.setPreferences(opsClientContext.getPrefs().node("OpsClientPanel/Split"));
    add(splitter);

    // initialize cluster info
    String host = getHost();
    clusterModel.setHost(host);
    hostField.setText(host);

    // Preferences.getInt also falls back to the model's port when the stored value is missing or
    // not an int.
    int jmxPort = getJmxPort();
    clusterModel.setPort(jmxPort);
    portField.setText(Integer.toString(jmxPort));

    setupConnectButton();

    registerOptions();
    // Added only after every widget exists, since the listener's handlers touch labels, buttons
    // and the paged view.
    clusterModel.addPropertyChangeListener(new ClusterListener(clusterModel));

    // Done last because a true value starts a connection at once.
    setAutoConnect(getAutoConnect());
  }

  /**
   * Copies the option's current poll period and timeout into the model after registering it with
   * the context.
   */
  private void registerOptions() {
    RuntimeStatsOption runtimeStatsOption = new RuntimeStatsOption(opsClientContext);

    opsClientContext.registerOption(runtimeStatsOption);
    clusterModel.setPollPeriod(runtimeStatsOption.getPollPeriodSeconds());
    clusterModel.setPollTimeout(runtimeStatsOption.getPollTimeoutSeconds());
  }

  /**
   * Overrides the AbstractClusterListener hooks to keep this panel's widgets in step with the
   * model.
   */
  private class ClusterListener extends AbstractClusterListener {
    ClusterListener(IClusterModel clusterModel) {
      super(clusterModel);
    }

    protected AbstractClusterListener.PropertyChangeRunnable createPropertyChangeRunnable(PropertyChangeEvent evt) {
      return new AbstractClusterListener.PropertyChangeRunnable(evt) {
        public void run() {
          // After the base handling, mirrors the model's autoConnect flag into the checkbox, so
          // changes not made through the checkbox still show in it.
          super.run();

          if ("autoConnect".equals(pce.getPropertyName())) {
            autoConnectToggle.setSelected(clusterModel.isAutoConnect());
          }
        }
      };
    }

    protected void handleConnectError(Exception connectError) {
      // Errors that arrive while the connect dialog is open are skipped here; the dialog's own
      // failure comes back through handleException.
      if (connectDialog != null && connectDialog.isVisible()) return;
      reportConnectError(connectError);

      // A security failure reopens the connect dialog so credentials can be entered again; if
      // beginConnect throws, the exception is only logged.
      if (connectError instanceof SecurityException) {
        try {
          beginConnect();
        } catch (Exception e) {
          opsClientContext.log(e);
        }
      }
    }

    protected void handleConnected() {
      // A connection event may report either state; on loss it runs the disconnect handling and,
      // if the stored auto-connect preference is on, asks the model to connect again right away.
      if (clusterModel.isConnected()) {
        clearStatus();
        clearStatusLabel();
        if (opsClientContext != null) setupConnectButton();
      } else {
        handleDisconnected();
        if (getAutoConnect()) clusterModel.connect();
      }
    }

    protected void handleReady() {
      // Only a ready model unlocks the page toggles, fills in the connection summary and shows the
      // disconnect button.
      if (clusterModel.isReady()) {
        setEnabled(true);
        clearStatusLabel();
        connectedToLabel.setText(connectedToText());
        disconnectButton.setVisible(true);
        // Both calls are needed: one highlights the dashboard toggle, the other shows the
        // dashboard page.
        buttonSet.setSelected(DASHBOARD);
        pagedView.setPage(DASHBOARD);
        setOptionsEnabled(true);
      } else {
        setEnabled(false);
      }
    }

    protected void handleDisconnected() {
      // The disconnect button is visible only after handleReady has run, so this teardown runs
      // once per session even if several disconnect events arrive.
      if (disconnectButton.isVisible()) {
        resetPagedView();
        hostField.setEditable(true);
        portField.setEditable(true);
        // The current time is passed into the localized disconnect message together with the
        // model.
        String startTime = new Date().toString();
        setupConnectButton();
        opsClientContext.setStatus(opsClientContext.format("server.disconnected.status", clusterModel, startTime));
        pagedView.setPage(CONNECT);
        setOptionsEnabled(false);
        connectedToLabel.setText(opsClientContext.getString("not.connected"));
        disconnectButton.setVisible(false);
      }
    }

    protected void handleUncaughtError(Exception e) {
      if (opsClientContext != null)
        opsClientContext.log(e);
      else
        super.handleUncaughtError(e);
    }
  }

  /**
   * Builds an HTML label from the field texts as typed plus the local date and time; host
   * "localhost" and port "9999" give "Connected via localhost:9999" followed by a line with the
   * time.
   */
  private String connectedToText() {
    String pattern = "<html><p>Connected via {0}:{1}<br>at {2}</html>";

    return MessageFormat.format(pattern, hostField.getText(), portField.getText(), DateFormat.getDateTimeInstance()
        .format(new Date()));
  }

  private void resetPagedView() {
  }

  /**
   * Shows the page that has the same name as the selected toggle.
   */
  private class PageChangeListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      pagedView.setPage(buttonSet.getSelected());
    }
  }

  /**
   * Builds the box above the options button: a summary label starting as "not connected" and a
   * disconnect button that stays hidden until the cluster is ready, underlined by a one-pixel
   * black bottom border.
   */
  private XContainer createOverviewArea() {
    XContainer panel = new XContainer(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.insets = new Insets(3, 3, 3, 3);
    panel.add(connectedToLabel = new XLabel(opsClientContext.getString("not.connected")), gbc);

    gbc.gridy++;
    panel.add(disconnectButton = new XButton(opsClientContext.getString("disconnect")), gbc);

    disconnectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        disconnect();
      }
    });
    disconnectButton.setIcon(disconnectIcon);
    disconnectButton.setVisible(false);

    panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));

    return panel;
  }

  private XContainer createMainOptions() {
    XContainer leftPanel = new XContainer(new BorderLayout());
    buttonSet = new ButtonSet();

    // Zero rows and one column stack the toggles vertically, one per page, in the order they are
    // added.
    buttonSet.setLayout(new GridLayout(0, 1, 1, 1));
    buttonSet.add(newToggleButton(DASHBOARD, "/com/tc/admin/icons/chart_bar.png"));
    buttonSet.add(newToggleButton(MANAGE, "/com/tc/admin/icons/terminate_co.gif"));
    buttonSet.add(newToggleButton(BACKUP, "/com/tc/admin/icons/database_save.png"));
    buttonSet.add(newToggleButton(RELOAD, "/com/tc/admin/icons/reload.png"));
    buttonSet.add(newToggleButton(DIAGNOSTICS, "/com/tc/admin/icons/zoom.png"));
    buttonSet.add(newToggleButton(LOGGING, "/com/tc/admin/icons/terminal.png"));

    XContainer buttonGroupPanel = new XContainer(new BorderLayout());

    buttonGroupPanel.add(buttonSet, BorderLayout.NORTH);
    buttonSet.addActionListener(pageChangeListener);
    // The toggles start disabled and unselected; handleReady enables them.
    setOptionsEnabled(false);

    // Only vertical scrolling is allowed, so a long list scrolls rather than widening the left
    // side.
    XScrollPane buttonScroller = new XScrollPane(buttonGroupPanel,
                                                 XScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 XScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    leftPanel.add(buttonScroller);

    ShowOptionsAction showOptionsAction = new ShowOptionsAction();
    XContainer bottomPanel = new XContainer(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridy = 0;
    gbc.gridx = 0;
    // The overview stretches across the panel width, while the options button in the next row
    // keeps its natural size.
    gbc.weightx = 1;
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.fill = GridBagConstraints.HORIZONTAL;

    bottomPanel.add(createOverviewArea(), gbc);

    gbc.gridy++;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    XButton optionsButton = new XButton(showOptionsAction.getName());

    bottomPanel.add(optionsButton, gbc);
    optionsButton.addActionListener(showOptionsAction);
    leftPanel.add(bottomPanel, BorderLayout.SOUTH);

    return leftPanel;
  }

  /**
   * Disabling also clears the selection with index -1, so no toggle stays highlighted while
   * disconnected; each toggle is also switched one by one along with the set.
   */
  private void setOptionsEnabled(boolean enabled) {
    buttonSet.setEnabled(enabled);
    if (!enabled) buttonSet.setSelectedIndex(-1);
    for (Component comp : buttonSet.getComponents()) {
      comp.setEnabled(enabled);
    }
  }

  private JToggleButton newToggleButton(String name, String iconPath) {
    // The text is looked up by page name, and the same name is set on the button so the set's
    // selection can be matched to a page.
    JToggleButton toggleButton = new JToggleButton(opsClientContext.getMessage(name));

    toggleButton.setName(name);
    if (iconPath != null) toggleButton.setIcon(new ImageIcon(getClass().getResource(iconPath)));
    // The vertical margin is fixed at 12 on both sides; the horizontal margins come from the look
    // and feel, or are 14 left and 24 right when it defines none.
    Insets margin = UIManager.getInsets("ToggleButton.margin");
    int vertMargin = 12;

    if (margin == null) {
      margin = new Insets(vertMargin, 14, vertMargin, 24);
    } else {
      margin = new Insets(vertMargin, margin.left, vertMargin, margin.right);
    }
    toggleButton.setFont((Font) opsClientContext.getObject("header.label.font"));
    toggleButton.setMargin(margin);

    return toggleButton;
  }

  private PagedView createMainPagedView() {
    // The connect page goes first; each cluster page is named with the same constant as its toggle
    // so setPage can find it.
    pagedView = new PagedView();
    pagedView.addPage(createConnectPage());

    dashboardPanel = new TOCDashboardPanel(opsClientContext, clusterModel);
    dashboardPanel.setName(DASHBOARD);
    pagedView.addPage(dashboardPanel);

    managePanel = new TOCManagePanel(opsClientContext, clusterModel);
    managePanel.setName(MANAGE);
    pagedView.addPage(managePanel);

    backupPanel = new BackupPanel(opsClientContext, clusterModel);
    backupPanel.setName(BACKUP);
    pagedView.addPage(backupPanel);

    reloadPanel = new ReloadPanel(opsClientContext, clusterModel);
    reloadPanel.setName(RELOAD);
    pagedView.addPage(reloadPanel);

    diagnosticsPanel = new TOCDiagnosticsPanel(opsClientContext, clusterModel);
    diagnosticsPanel.setName(DIAGNOSTICS);
    pagedView.addPage(diagnosticsPanel);

    loggingPanel = new TOCLoggingPanel(opsClientContext, clusterModel);
    loggingPanel.setName(LOGGING);
    pagedView.addPage(loggingPanel);

    return pagedView;
  }

  /**
   * Takes the host, port, auto-connect and connect widgets from a ConnectPanel and wires each one
   * to a handler in this class.
   */
  private JComponent createConnectPage() {
    ConnectPanel connectPanel = new ConnectPanel(opsClientContext);

    hostField = connectPanel.getHostField();
    portField = connectPanel.getPortField();
    autoConnectToggle = connectPanel.getAutoConnectToggle();
    connectButton = connectPanel.getConnectButton();

    hostField.addActionListener(new HostFieldHandler());
    hostField.addFocusListener(new HostFieldFocusListener());
    portField.addActionListener(new PortFieldHandler());
    portField.addFocusListener(new PortFieldFocusListener());
    autoConnectToggle.addActionListener(new AutoConnectHandler());

    connectButton.addActionListener(new ConnectionButtonHandler());

    XContainer connectPage = new XContainer(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.insets = new Insets(3, 3, 3, 3);
    connectPage.add(connectPanel, gbc);

    gbc.gridy++;
    gbc.anchor = GridBagConstraints.WEST;
    connectPage.add(statusLabel = new XLabel(opsClientContext.getString("not.connected")), gbc);
    // Pins the label's height to one line of text so the layout does not jump when a message
    // appears.
    clearStatusLabel();

    connectPage.setName(CONNECT);

    return connectPage;
  }

  class HostFieldFocusListener implements FocusListener {
    public void focusGained(FocusEvent e) {
    }

    /**
     * Losing focus commits the typed host the same way Enter does, but without starting a
     * connection.
     */
    public void focusLost(FocusEvent fe) {
      updateHost();
    }
  }

  /**
   * Trims the text, hands it to the model and saves it; an empty host is stored as is.
   */
  private void updateHost() {
    clearStatusLabel();
    String host = hostField.getText().trim();

    clusterModel.setHost(host);
    updatePrefs();
  }

  class HostFieldHandler implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      updateHost();
      // The click is queued to run after the current event, so pressing Enter both commits the
      // host and presses the connect button.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          connectButton.doClick();
        }
      });
    }
  }

  class PortFieldFocusListener implements FocusListener {
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent fe) {
      updatePort();
    }
  }

  /**
   * Returns true only when the trimmed text parses as an int; "9999 " is accepted as 9999, while
   * "abc" beeps, logs, and puts the model's current port back in the field.
   */
  private boolean updatePort() {
    clearStatusLabel();
    String port = portField.getText().trim();

    try {
      clusterModel.setPort(Integer.parseInt(port));
      updatePrefs();
      return true;
    } catch (Exception e) {
      Toolkit.getDefaultToolkit().beep();
      opsClientContext.log("'" + port + "' not a number");
      portField.setText(Integer.toString(clusterModel.getPort()));
      return false;
    }
  }

  class PortFieldHandler implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      // Only a port that parses leads to the queued connect click.
      if (updatePort()) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            connectButton.doClick();
          }
        });
      }
    }
  }

  class AutoConnectHandler implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      setAutoConnect(autoConnectToggle.isSelected());
    }
  }

  class ConnectionButtonHandler implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      // Disabled first so a second click cannot start another attempt; on the connect path it
      // stays off until setupConnectButton or reportConnectError turns it back on.
      connectButton.setEnabled(false);
      if (clusterModel.isConnected()) {
        disconnect();
        if (clusterModel.isConnected()) connectButton.setEnabled(true);
      } else {
        connect();
      }
    }
  }

  void setupConnectButton() {
    // Enabled only when disconnected with auto-connect off: connected gives false, disconnected
    // with auto-connect gives false, and disconnected without it gives true.
    boolean enabled = clusterModel.isConnected() ? false : !clusterModel.isAutoConnect();

    connectButton.setIcon(connectIcon);
    connectButton.setEnabled(enabled);
  }

  /**
   * Built once, parented to the nearest enclosing Frame; the listener passed on the first call is
   * the one kept for all later calls.
   */
  ConnectDialog getConnectDialog(ConnectionListener listener) {
    if (connectDialog == null) {
      Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
      connectDialog = new ConnectDialog(opsClientContext, frame, clusterModel, listener);
    }
    return connectDialog;
  }

  /**
   * Starts the model connecting and then opens the dialog; a failure in either step is only
   * logged.
   */
  void connect() {
    try {
      clusterModel.connect();
      beginConnect();
    } catch (Exception e) {
      opsClientContext.log(e);
    }
  }

  /**
   * The label shows the connecting text, and the model's cached credentials are refreshed before
   * the dialog is centered and shown.
   */
  private void beginConnect() throws Exception {
    setStatusLabel(opsClientContext.getString("connecting"));

    ConnectDialog cd = getConnectDialog(this);

    clusterModel.refreshCachedCredentials();
    cd.center();
    cd.setVisible(true);
  }

  /**
   * Does nothing when the dialog produced no connector; an IOException while installing it is
   * shown on the status label.
   */
  public void handleConnection() {
    JMXConnector jmxc;

    if ((jmxc = connectDialog.getConnector()) != null) {
      try {
        clusterModel.setJMXConnector(jmxc);
        clusterModel.refreshCachedCredentials();
      } catch (IOException ioe) {
        reportConnectError(ioe);
      }
    }
  }

  /**
   * Shows the dialog's error if there is one; a null error is ignored.
   */
  public void handleException() {
    Exception e = connectDialog.getError();

    if (e != null) reportConnectError(e);
  }

  /**
   * Nothing happens when the model has no message for the error. Otherwise the message is shown,
   * and a SecurityException while auto-connect is on turns auto-connect off and saves that, so
   * handleConnected no longer reconnects with the same credentials.
   */
  private void reportConnectError(Exception error) {
    String msg = clusterModel.getConnectErrorMessage(error);
    if (msg != null) {
      setErrorStatusLabel(msg);

      boolean autoConnect = clusterModel.isAutoConnect();
      if (autoConnect && (error instanceof SecurityException)) {
        autoConnect = false;
        clusterModel.setAutoConnect(false);
        connectButton.setEnabled(true);
        updatePrefs();
      }
      if (!autoConnect) {
        setupConnectButton();
      }
    }
  }

  private void setErrorStatusLabel(String text) {
    setStatusLabel(LogHelper.getHelper().getErrorIcon(), text);
  }

  private void setStatusLabel(Icon icon, String text) {
    statusLabel.setIcon(icon);
    statusLabel.setText(text);
    // Clearing the preferred size lets the label grow to fit the message, releasing the size
    // pinned by clearStatusLabel.
    statusLabel.setPreferredSize(null);
  }

  private void setStatusLabel(String text) {
    setStatusLabel(null, text);
  }

  private void clearStatusLabel() {
    // Measures a placeholder one-line text, pins that preferred size, then empties the label, so
    // the empty label keeps room for a message.
    statusLabel.setText("Foo");
    statusLabel.setPreferredSize(statusLabel.getPreferredSize());
    statusLabel.setText("");
    statusLabel.setIcon(null);
  }

  /**
   * Host, port and auto-connect live in this child node of the context's preferences.
   */
  private Preferences getClusterPrefs() {
    Preferences prefs = opsClientContext.getPrefs();

    return prefs.node("OpsClient/cluster");
  }

  private String getHost() {
    return getClusterPrefs().get("host", clusterModel.getHost());
  }

  private int getJmxPort() {
    return getClusterPrefs().getInt("port", clusterModel.getPort());
  }

  private boolean getAutoConnect() {
    return getClusterPrefs().getBoolean("autoConnect", clusterModel.isAutoConnect());
  }

  /**
   * Turning auto-connect on while disconnected starts a connection before the flag is set; the
   * connect button stays disabled while it is on, and the new state is saved.
   */
  void setAutoConnect(boolean autoConnect) {
    if (autoConnect && !clusterModel.isConnected()) {
      clusterModel.connect();
    }
    clusterModel.setAutoConnect(autoConnect);
    connectButton.setEnabled(!autoConnect);
    updatePrefs();
  }

  /**
   * Writes the model's values, not the raw field text, and then asks the context to store the
   * preferences.
   */
  public void updatePrefs() {
    Preferences clusterPrefs = getClusterPrefs();

    clusterPrefs.put("host", clusterModel.getHost());
    clusterPrefs.putInt("port", clusterModel.getPort());
    clusterPrefs.putBoolean("autoConnect", clusterModel.isAutoConnect());
    opsClientContext.storePrefs();
  }

  /**
   * Auto-connect is cleared in both the model and the checkbox before disconnecting, then saved,
   * so a manual disconnect also keeps the next start from connecting by itself.
   */
  public void disconnect() {
    clusterModel.setAutoConnect(false);
    autoConnectToggle.setSelected(false);
    clusterModel.disconnect();
    updatePrefs();
    connectButton.setEnabled(true);
  }

  /**
   * Both log methods write straight to standard error instead of going through the context.
   */
  public void log(String s) {
    System.err.println(s);
  }

  public void log(Throwable t) {
    t.printStackTrace();
  }

  @Override
  public void setStatus(String msg) {
    statusLine.setText(msg);
  }

  @Override
  public void clearStatus() {
    setStatus("");
  }

  /**
   * Does nothing when the panel is not inside an XFrame; unblock below follows the same rule.
   */
  public void block() {
    XFrame frame = (XFrame) SwingUtilities.getAncestorOfClass(XFrame.class, this);
    if (frame != null) frame.block();
  }

  public void unblock() {
    XFrame frame = (XFrame) SwingUtilities.getAncestorOfClass(XFrame.class, this);
    if (frame != null) frame.unblock();
  }

  public String toString() {
    return getName();
  }

  /**
   * Constructing the dialog, positioned at the named option, is the only step taken here.
   */
  public void showOption(String optionName) {
    XFrame frame = (XFrame) SwingUtilities.getAncestorOfClass(XFrame.class, this);

    new OptionsDialog(opsClientContext, frame, optionName);
  }

  public void showOptions() {
    XFrame frame = (XFrame) SwingUtilities.getAncestorOfClass(XFrame.class, this);

    new OptionsDialog(opsClientContext, frame);
  }

  private class ShowOptionsAction extends XAbstractAction {
    private ShowOptionsAction() {
      super(opsClientContext.getString("options.dialog.title") + "...");
    }

    public void actionPerformed(ActionEvent e) {
      showOptions();
    }
  }

  /**
   * Saves preferences before ending the JVM with status 0.
   */
  public void handleQuit() {
    opsClientContext.storePrefs();
    Runtime.getRuntime().exit(0);
  }
}
