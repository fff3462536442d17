// Stand-in for the host console's option of the runtime statistics poll period and timeout, kept in prefs.
package com.tc.admin.options;

import com.tc.admin.common.ApplicationContext;

import java.awt.GridLayout;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class RuntimeStatsOption implements IOption {

  private final Preferences prefs;
  private JSpinner          period;
  private JSpinner          timeout;

  public RuntimeStatsOption(ApplicationContext appContext) {
    prefs = appContext.getPrefs().node("RuntimeStats");
  }

  public int getPollPeriodSeconds() {
    return prefs.getInt("PollPeriodSeconds", 3);
  }

  public int getPollTimeoutSeconds() {
    return prefs.getInt("PollTimeoutSeconds", 10);
  }

  public String getName() {
    return "Runtime Statistics";
  }

  public JComponent getDisplay() {
    JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
    panel.add(new JLabel("Poll period (seconds)"));
    panel.add(period = new JSpinner(new SpinnerNumberModel(getPollPeriodSeconds(), 1, 3600, 1)));
    panel.add(new JLabel("Poll timeout (seconds)"));
    panel.add(timeout = new JSpinner(new SpinnerNumberModel(getPollTimeoutSeconds(), 1, 3600, 1)));
    return panel;
  }

  public void apply() {
    if (period == null) return;
    prefs.putInt("PollPeriodSeconds", (Integer) period.getValue());
    prefs.putInt("PollTimeoutSeconds", (Integer) timeout.getValue());
  }
}
