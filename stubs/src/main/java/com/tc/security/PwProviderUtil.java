// Stand-in for the host's holder of the password provider used by its connections.
package com.tc.security;

import com.tc.net.core.security.TCSecurityManager;

public class PwProviderUtil {

  private static volatile TCSecurityManager backEnd;

  public static void setBackEnd(TCSecurityManager securityManager) {
    backEnd = securityManager;
  }
}
