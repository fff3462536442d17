// Stand-in for the host console's client.
package com.tc.admin.model;

public interface IClient extends IClusterNode {

  String getRemoteAddress();

  void killClient();
}
