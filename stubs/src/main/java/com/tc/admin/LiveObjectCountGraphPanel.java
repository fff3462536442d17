// Stand-in for the host console's graph of live objects; no graph here.
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.model.IClusterModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class LiveObjectCountGraphPanel extends XContainer {

  public LiveObjectCountGraphPanel(ApplicationContext appContext, IClusterModel clusterModel) {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder("Live Objects"));
  }
}
