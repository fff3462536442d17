/*
 * Builds the backup page as a border layout with the localized backup heading in its north region;
 * nothing else is added to it.
 */
package com.tc.admin;

import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.model.EnterpriseClusterModel;

import java.awt.BorderLayout;

/**
 * The backup page: its heading only.
 */
public class BackupPanel extends XContainer {
  public BackupPanel(OpsClientContext opsClientContext, EnterpriseClusterModel clusterModel) {
    super(new BorderLayout());
    add(new XLabel(opsClientContext.getMessage("backup")), BorderLayout.NORTH);
  }
}
