/*
 * Builds one TLS SSLContext at construction and hands it out through getSslContext.
 */
package com.tc.net.core.ssl;

import com.tc.net.core.BufferManagerFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * Buffer managers for SSL connections, over an SSLContext holding the given key material and the
 * JVM's default trust managers.
 */
public class SSLBufferManagerFactory implements BufferManagerFactory {

  private final SSLContext sslContext;

  public SSLBufferManagerFactory(KeyManager[] keyManagers) throws NoSuchAlgorithmException, KeyManagementException {
    this.sslContext = SSLContext.getInstance("TLS");
    // Null trust managers and a null random source make the JVM defaults apply; only the key
    // managers come from the caller.
    this.sslContext.init(keyManagers, null, null);
  }

  public SSLContext getSslContext() {
    return sslContext;
  }

}
