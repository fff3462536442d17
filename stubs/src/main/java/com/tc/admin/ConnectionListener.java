// Stand-in for the host console's callback of the connect dialog.
package com.tc.admin;

public interface ConnectionListener {

  void handleConnection();

  void handleException();
}
