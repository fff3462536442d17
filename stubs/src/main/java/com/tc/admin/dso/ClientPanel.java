// Stand-in for the host console's panel of one client: its address above an empty control area.
package com.tc.admin.dso;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.common.XContainer;
import com.tc.admin.common.XLabel;
import com.tc.admin.model.IClient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

public class ClientPanel extends XContainer {

  protected final ApplicationContext appContext;
  protected final IClient            client;
  protected final XContainer         controlArea;

  public ClientPanel(ApplicationContext appContext, IClient client) {
    super(new BorderLayout());
    this.appContext = appContext;
    this.client = client;
    add(new XLabel("Client " + client.getRemoteAddress()), BorderLayout.NORTH);
    add(controlArea = new XContainer(new FlowLayout()), BorderLayout.SOUTH);
  }
}
