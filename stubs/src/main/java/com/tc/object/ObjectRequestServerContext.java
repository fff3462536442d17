// Stand-in for the host's object lookup request.
package com.tc.object;

public interface ObjectRequestServerContext {

  enum LOOKUP_STATE {
    SERVER_INITIATED
  }
}
