// Stand-in for the host's group communication failure.
package com.tc.net.groups;

public class GroupException extends Exception {

  public GroupException(String message) {
    super(message);
  }

  public GroupException(Throwable cause) {
    super(cause);
  }
}
