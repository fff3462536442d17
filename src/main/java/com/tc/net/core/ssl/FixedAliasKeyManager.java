/*
 * Wraps a key manager so that every alias choice, for sockets and for SSL engines, returns the one
 * alias given at construction, whatever key type, issuers or connection is asked about.
 * Certificate, key and alias-list lookups go to the wrapped manager.
 */
package com.tc.net.core.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * A key manager that always chooses the configured alias, delegating the key material lookups.
 */
public class FixedAliasKeyManager extends X509ExtendedKeyManager {

  private final X509KeyManager delegate;
  private final String         alias;

  public FixedAliasKeyManager(X509KeyManager delegate, String alias) {
    this.delegate = delegate;
    this.alias = alias;
  }

  @Override
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
    return alias;
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    return alias;
  }

  /**
   * The engine variants are overridden too, because X509ExtendedKeyManager's own versions return
   * null, which would leave engine handshakes with no key.
   */
  @Override
  public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
    return alias;
  }

  @Override
  public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
    return alias;
  }

  @Override
  public X509Certificate[] getCertificateChain(String name) {
    // Any name, not only the fixed alias, is looked up in the delegate.
    return delegate.getCertificateChain(name);
  }

  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    return delegate.getClientAliases(keyType, issuers);
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers) {
    return delegate.getServerAliases(keyType, issuers);
  }

  @Override
  public PrivateKey getPrivateKey(String name) {
    return delegate.getPrivateKey(name);
  }

}
