// Stand-in for the host's management bean of the server's identity and state.
package com.tc.management.beans;

import com.tc.server.TCServer;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

public class TCServerInfo extends StandardMBean implements TCServerInfoMBean {

  private final TCServer server;
  private final L2State  l2State;

  public TCServerInfo(TCServer server, L2State l2State) throws NotCompliantMBeanException {
    super(TCServerInfoMBean.class);
    this.server = server;
    this.l2State = l2State;
  }

  @Override
  public String getL2Identifier() {
    return server.getL2Identifier();
  }

  @Override
  public String getState() {
    return l2State.getState();
  }

  @Override
  public String takeThreadDump(long requestMillis) {
    StringBuilder dump = new StringBuilder();
    for (ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
      dump.append(thread);
    }
    return dump.toString();
  }
}
