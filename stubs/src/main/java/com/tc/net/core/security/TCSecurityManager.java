// Stand-in for the host's security manager interface.
package com.tc.net.core.security;

import com.tc.net.core.BufferManagerFactory;

import java.net.URI;
import java.security.Principal;

public interface TCSecurityManager {

  Principal authenticate(String user, char[] password);

  BufferManagerFactory getBufferManagerFactory();

  char[] getPasswordFor(URI uri);

  char[] getPasswordForTC(String user, String host, int port);

  String getIntraL2Username();
}
