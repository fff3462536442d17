// Stand-in for the host's storage API: results of database writes.
package com.tc.objectserver.storage.api;

public interface TCDatabaseReturnConstants {

  enum Status {
    SUCCESS, NOT_FOUND
  }
}
