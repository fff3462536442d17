// Stand-in for the host's management interface of the server's identity and state.
package com.tc.management.beans;

public interface TCServerInfoMBean {

  String getL2Identifier();

  String getState();

  String takeThreadDump(long requestMillis);
}
