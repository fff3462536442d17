/*
 * Builds the logging page as a border layout with the localized logging heading in its north
 * region; nothing else is added to it.
 */
package com.tc.admin;

import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.model.EnterpriseClusterModel;

import java.awt.BorderLayout;

/**
 * The logging page: its heading only.
 */
public class TOCLoggingPanel extends XContainer {
  public TOCLoggingPanel(OpsClientContext opsClientContext, EnterpriseClusterModel clusterModel) {
    super(new BorderLayout());
    add(new XLabel(opsClientContext.getMessage("logging")), BorderLayout.NORTH);
  }
}
