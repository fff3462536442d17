/*
 * Builds the dashboard page as a border layout whose center, the default region of add, holds the
 * pending client transactions panel.
 */
package com.tc.admin;

import com.tc.admin.common.XContainer;
import com.tc.admin.model.EnterpriseClusterModel;

import java.awt.BorderLayout;

/**
 * The dashboard page: the pending transactions of each client.
 */
public class TOCDashboardPanel extends XContainer {
  public TOCDashboardPanel(OpsClientContext opsClientContext, EnterpriseClusterModel clusterModel) {
    super(new BorderLayout());
    add(new PendingClientTransactionsPanel(opsClientContext, clusterModel));
  }
}
