/*
 * Builds the manage page as a border layout with the localized manage heading in its north region;
 * nothing else is added to it.
 */
package com.tc.admin;

import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.model.EnterpriseClusterModel;

import java.awt.BorderLayout;

/**
 * The manage page: its heading only.
 */
public class TOCManagePanel extends XContainer {
  public TOCManagePanel(OpsClientContext opsClientContext, EnterpriseClusterModel clusterModel) {
    super(new BorderLayout());
    add(new XLabel(opsClientContext.getMessage("manage")), BorderLayout.NORTH);
  }
}
