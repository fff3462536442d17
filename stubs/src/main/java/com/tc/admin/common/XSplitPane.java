// Stand-in for the host console's split pane: places the divider at the saved or the default location once it has a size, and saves it in its prefs node when it moves.
package com.tc.admin.common;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JSplitPane;

public class XSplitPane extends JSplitPane {

  private double      defaultDividerLocation = 0.5;
  private Preferences prefs;
  private boolean     placed;

  public XSplitPane(int orientation, Component left, Component right) {
    super(orientation, left, right);
  }

  public void setDefaultDividerLocation(double location) {
    defaultDividerLocation = location;
  }

  public void setPreferences(final Preferences prefs) {
    this.prefs = prefs;
    addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (placed) prefs.putInt("Divider", getDividerLocation());
      }
    });
  }

  @Override
  public void doLayout() {
    if (!placed && getWidth() > 0 && getHeight() > 0) {
      int saved = prefs != null ? prefs.getInt("Divider", -1) : -1;
      int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
      int location = saved >= 0 ? saved : (int) ((size - getDividerSize()) * defaultDividerLocation);
      placed = true;
      setDividerLocation(Math.max(location, getMinimumDividerLocation()));
    }
    super.doLayout();
  }
}
