package com.tc.net.core.security;

import java.security.Principal;

/**
 * Pluggable authentication source. createRealm instantiates implementations through a public
 * constructor that takes a URL.
 */
public interface Realm {

  /**
   * Authenticates the user.
   * 
   * @return the Principal if the user is allowed to use this Terracotta cluster.
   *         null is returned in case of failure, please don't include any detail about the failure
   *         in order to avoid information leak.
   */
  Principal authenticate(String user, char[] password);

}
