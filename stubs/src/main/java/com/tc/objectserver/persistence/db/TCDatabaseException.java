// Stand-in for the host's storage failure.
package com.tc.objectserver.persistence.db;

public class TCDatabaseException extends Exception {

  public TCDatabaseException(String message) {
    super(message);
  }
}
