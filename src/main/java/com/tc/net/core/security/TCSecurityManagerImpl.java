package com.tc.net.core.security;

import com.tc.config.schema.SecurityConfig;
import com.tc.exception.TCRuntimeException;
import com.tc.license.LicenseManager;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.core.BufferManagerFactory;
import com.tc.net.core.ssl.FixedAliasKeyManager;
import com.tc.net.core.ssl.IllegalCertificateURIException;
import com.tc.net.core.ssl.SSLBufferManagerFactory;
import com.tc.util.Assert;
import com.tc.util.runtime.Os;
import com.terracotta.management.keychain.KeyChain;
import com.terracotta.management.keychain.URIKeyName;
import com.terracotta.management.security.SecretProvider;
import com.terracotta.management.security.SecretProviderBackEnd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;

/**
 * TCServer SecurityManager for SSL communication And resource access authentication and SSL configuration
 */
public class TCSecurityManagerImpl implements TCSecurityManager {
  private static final TCLogger logger = TCLogging.getLogger(TCSecurityManagerImpl.class);

  private final BufferManagerFactory bufferManagerFactory;
  private final KeyChain keyChain;
  private final Realm realm;
  private final SecurityConfig securityConfig;

  public TCSecurityManagerImpl(SecurityConfig securityConfig, KeyChain keyChain) {
    this(securityConfig, keyChain, null);
  }

  public TCSecurityManagerImpl(SecurityConfig securityConfig, KeyChain keyChain, Realm realm) {
    // If this check throws, no secret is fetched and the default SSLContext stays unchanged.
    LicenseManager.verifySecurityCapability();
    this.securityConfig = securityConfig;
    this.keyChain = keyChain;
    // This must come first, because getKeyManagers reads the keystore password from the keychain
    // with this secret.
    initSecretProvider();
    try {
      // Create and initialize the SSLContext with key material
      SSLBufferManagerFactory sslBufferManagerFactory = new SSLBufferManagerFactory(getKeyManagers());
      // Set the default SSLContext to the one created by the SSLBufferManagerFactory
      SSLContext.setDefault(sslBufferManagerFactory.getSslContext());
      bufferManagerFactory = sslBufferManagerFactory;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    this.realm = realm;
  }

  protected void initSecretProvider() {
    try {
      // With no config or no configured class, the default provider is used. Otherwise the named
      // class is created through its no-arg constructor and must implement SecretProviderBackEnd.
      String secretProviderImplClass = securityConfig != null ? securityConfig.getSecretProviderImplClass() : null;
      if (secretProviderImplClass != null) {
        SecretProvider.fetchSecret((SecretProviderBackEnd)Class.forName(secretProviderImplClass).newInstance());
      } else {
        // use the default secret provider
        SecretProvider.fetchSecret();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // unlock keychain
    if (keyChain != null) {
      // A null keychain skips unlocking.
      keyChain.unlock(SecretProvider.getSecret());
    }
  }

  public static KeyChain createKeyChain(String keyChainImplClass, String url) {
    try {
      Class<?> aClass = Class.forName(keyChainImplClass);
      // The keychain class needs a public constructor that takes one URL. A bad URL or a missing
      // constructor becomes a TCRuntimeException naming both.
      return (KeyChain)aClass.getConstructor(URL.class).newInstance(new URL(url));
    } catch (Exception e) {
      throw new TCRuntimeException("Couldn't create KeyChain instance of type " + keyChainImplClass + " with arg " + url, e);
    }
  }

  public static Realm createRealm(String realmImplClass, String realmUrl) {
    try {
      @SuppressWarnings("unchecked") // assume realmImplClass is a class that implements the Realm interface
      Class<? extends Realm> aClass = (Class <? extends Realm>) Class.forName(realmImplClass);
      // The realm class has the same need for a URL constructor, which ShiroIniRealm has.
      return aClass.getConstructor(URL.class).newInstance(new URL(realmUrl));
    } catch (Exception e) {
      throw new TCRuntimeException("Couldn't create Realm instance of type " + realmImplClass + " with " + realmUrl, e);
    }
  }

  /**
   * Authenticates a user against the configured realm.
   */
  @Override
  public Principal authenticate(String username, char[] chars) {
    return realm.authenticate(username, chars);
  }

  @Override
  public BufferManagerFactory getBufferManagerFactory() {
    return bufferManagerFactory;
  }

  /**
   * Looks up the password for the given URI in the keychain.
   */
  @Override
  public char[] getPasswordFor(URI uri) {
    URIKeyName uriKeyName = new URIKeyName(uri);
    // The entry can be read only with the secret fetched during initialization.
    byte[] password = keyChain.getPassword(SecretProvider.getSecret(), uriKeyName);
    if (password == null) {
      // The message reads the keychain URL from securityConfig.
      throw new NullPointerException("No password found for " + uriKeyName + " in KeyChain located at " + securityConfig.getKeyChainUrl() + ". Check your configuration.");
    }
    return toChar(password);
  }

  @Override
  public char[] getPasswordForTC(String user, String host, int port) {
    return getPasswordFor(createTcURI(user, host, port));
  }

  public static URI createTcURI(String user, String host, int port) {
    try {
      return new URI("tc://" + (user != null ? user + "@" : "") + host + ":" + port);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Can't create an URI from the provided arguments!", e);
    }
  }

  /**
   * used in L2/L2 authentication.
   */
  @Override
  public String getIntraL2Username() {
    // Fails for the client subclass, which passes a null config.
    Assert.assertNotNull("You shouldn't access this on the L1!", securityConfig);
    return securityConfig.getUser();
  }

  protected KeyManager[] getKeyManagers() throws com.tc.net.core.ssl.URISyntaxException, IllegalCertificateURIException, IOException, GeneralSecurityException {
    String keyStorePath = null;
    String keyPairAlias = null;
    char[] keystorePw = null;
    // Without a config all three stay null, so no keystore is loaded and SSLBufferManagerFactory
    // receives null.
    if (securityConfig != null) {
      keystorePw = getPw(securityConfig, this.keyChain);
      // The alias comes from the URI's user info, as in the required jks:alias@... form, and the
      // keystore file comes from its path.
      com.tc.net.core.ssl.URI certificateURI = buildAndVerifyURI(securityConfig);
      keyStorePath = certificateURI.getPath();
      keyPairAlias = certificateURI.getUserInfo();
    }

    KeyManager[] keyManagers = null;

    // With a config the alias is never null, because buildAndVerifyURI rejects a missing one.
    if (keyPairAlias != null) {

      KeyStore keystore = KeyStore.getInstance("JKS");
      keystore.load(new FileInputStream(keyStorePath), keystorePw);

      // A wrong alias stops construction with a message that names it.
      if (!keystore.containsAlias(keyPairAlias)) { throw new GeneralSecurityException("Keystore does not contain a key pair with alias " + keyPairAlias + ".");

      }

      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      // The same password opens the keystore and its private keys, so the two must match.
      kmf.init(keystore, keystorePw);
      KeyManager[] realKeyManagers = kmf.getKeyManagers();
      keyManagers = new KeyManager[realKeyManagers.length];
      for (int i = 0; i < realKeyManagers.length; i++) {
        // Each key manager is wrapped with the configured alias, and the array keeps the factory's
        // order and length.
        keyManagers[i] = new FixedAliasKeyManager((X509KeyManager)realKeyManagers[i], keyPairAlias);
      }
      logger.info("SSL keystore: " + keyStorePath);
    }
    return keyManagers;
  }

  private static char[] getPw(SecurityConfig security, KeyChain keyChain) {
    try {
      // The keychain entry is keyed by the certificate URI, with backslashes turned into slashes
      // on Windows, so Windows entries must be stored in that slash form.
      byte[] password = keyChain.getPassword(SecretProvider.getSecret(), new URIKeyName(sanitizeWindowsJKS(security.getSslCertificateUri(), false)));
      if (password == null) { throw new RuntimeException("No password available in keyChain for " + security.getSslCertificateUri()); }
      return toChar(password);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }

  static String sanitizeWindowsJKS(String securitySslCertificateUri, boolean force) {
    // force applies the replacement on any OS; for example, C:\keys\s.jks becomes C:/keys/s.jks.
    if (Os.isWindows() || force) {
      securitySslCertificateUri = securitySslCertificateUri.replace('\\', '/');
    }
    return securitySslCertificateUri;
  }

  private com.tc.net.core.ssl.URI buildAndVerifyURI(SecurityConfig security) throws com.tc.net.core.ssl.URISyntaxException, IllegalCertificateURIException {
    com.tc.net.core.ssl.URI uri = new com.tc.net.core.ssl.URI(security.getSslCertificateUri());
    // Only the jks scheme is accepted, and an alias is required. Either failure stops SSL setup.
    if (uri.getScheme() == null || !uri.getScheme().equals("jks")) { throw new IllegalCertificateURIException("URI [" + security.getSslCertificateUri()
                                                                                                           + "] scheme is unsupported (must be jks:...)"); }

    if (uri.getUserInfo() == null) { throw new IllegalCertificateURIException("URI [" + security.getSslCertificateUri()
                                                                              + "] certificate alias must be supplied (must be jks:alias@...)"); }

    return uri;
  }

  private static char[] toChar(byte[] bytes) {
    char[] chars = new char[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      // Each byte becomes one char, so the result has the same length.
      chars[i] = (char)bytes[i];
    }
    return chars;
  }

  public static File getKeyChainFile() throws MalformedURLException, URISyntaxException {
    File keyChainFile;
    // Lookup order is the system property URL, then a keyChain.key classpath resource, then
    // ~/.tc/mgmt/keychain, then keychain.tkc in the working directory.
    if (System.getProperty("com.tc.security.keychain.url") != null) {
      keyChainFile = new File(new URL(System.getProperty("com.tc.security.keychain.url")).toURI());
    } else {
      URL resource = TCSecurityManagerImpl.class.getResource("/keyChain.key");
      if (resource != null) {
        keyChainFile = new File(resource.toURI());
      } else {
        File file = new File(System.getProperty("user.home") + "/.tc/mgmt/keychain");
        if (!file.exists()) {
          // This last fallback is returned even if it does not exist.
          file = new File(System.getProperty("user.dir") + "/keychain.tkc");
        }
        keyChainFile = file;
      }
    }
    return keyChainFile;
  }
}
