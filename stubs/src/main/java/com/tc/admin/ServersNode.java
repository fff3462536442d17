// Stand-in for the host console's navigator node of the servers; the navigator is not here.
package com.tc.admin;

public class ServersNode {

  public void selectClientNode(String remoteAddress) {
  }
}
