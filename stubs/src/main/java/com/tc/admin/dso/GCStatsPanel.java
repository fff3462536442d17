// Stand-in for the host console's garbage collection statistics panel; no statistics here.
package com.tc.admin.dso;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.model.IClusterModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class GCStatsPanel extends XContainer {

  public GCStatsPanel(ApplicationContext appContext, IClusterModel clusterModel) {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder("Distributed Garbage Collection"));
  }

  protected String getKitID() {
    return "1.0";
  }
}
