package com.tc.net.core.security;

import com.terracotta.management.keychain.KeyChain;

/**
 * <p>Client-side TCSecurityManager: the secret is not fetched at construction
 * time but only on demand through {@link #fetchSecret()}.</p>
 */
public class TCClientSecurityManager extends TCSecurityManagerImpl {

  public TCClientSecurityManager() {
    super(null, null);
  }

  public TCClientSecurityManager(KeyChain keyChain) {
    super(null, keyChain);
  }

  /**
   * The superclass constructor calls this before any subclass field is set, so it must stay
   * independent of instance state.
   */
  @Override
  protected void initSecretProvider() {
    // the secret is fetched later through fetchSecret()
  }

  /**
   * Without a SecurityConfig this always uses the default secret provider. It then unlocks the
   * keychain, if one was given.
   */
  public void fetchSecret() {
    super.initSecretProvider();
  }

}
