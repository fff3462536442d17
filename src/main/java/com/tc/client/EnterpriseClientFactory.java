/*
 * Builds the enterprise client and its security manager. createClient checks the license before it
 * constructs the client object. createClientSecurityManager first fetches the secret, using a back
 * end taken from the environment map if one is there. It then builds a keychain, either from a
 * named implementation and URL given in system properties or from the default keychain file. It
 * returns a TCClientSecurityManager that has fetched its own secret from that keychain.
 */
package com.tc.client;

import com.tc.exception.TCRuntimeException;
import com.tc.lang.TCThreadGroup;
import com.tc.license.LicenseManager;
import com.tc.net.core.security.TCClientSecurityManager;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.core.security.TCSecurityManagerImpl;
import com.tc.object.DistributedObjectClient;
import com.tc.object.EnterpriseDistributedObjectClient;
import com.tc.object.bytecode.Manager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.logging.RuntimeLogger;
import com.tc.statistics.StatisticsAgentSubSystem;
import com.tcclient.cluster.DsoClusterInternal;
import com.terracotta.management.keychain.FileStoreKeyChain;
import com.terracotta.management.keychain.KeyChain;
import com.terracotta.management.keychain.crypto.AesEnigmaMachine;
import com.terracotta.management.security.SecretProvider;
import com.terracotta.management.security.SecretProviderBackEnd;

import java.io.File;
import java.util.Map;

/**
 * The enterprise client factory
 */
public class EnterpriseClientFactory extends AbstractClientFactory {

  /**
   * Every argument is passed unchanged to EnterpriseDistributedObjectClient.
   */
  @Override
  public DistributedObjectClient createClient(final DSOClientConfigHelper config,
                                              final TCThreadGroup threadGroup,
                                              final ClassProvider classProvider,
                                              final PreparedComponentsFromL2Connection connectionComponents,
                                              final Manager manager, final StatisticsAgentSubSystem statisticsAgentSubSystem,
                                              final DsoClusterInternal dsoCluster,
                                              RuntimeLogger runtimeLogger,
                                              ClientMode clientMode,
                                              final TCSecurityManager securityManager) {

    // The license is checked before anything is built, so a failing check stops creation of the
    // client.
    verifyLicensePresent();
    return new EnterpriseDistributedObjectClient(config, threadGroup, classProvider, connectionComponents,
                                                 manager, statisticsAgentSubSystem, dsoCluster, runtimeLogger,
                                                 clientMode, securityManager);
  }

  @Override
  public TCSecurityManager createClientSecurityManager(Map<String, Object> env){
    try {
      // A null map and a map without the com.terracotta.SecretProvider key both fall back to the
      // no-argument fetchSecret.
      if (env != null) {
        SecretProviderBackEnd secretBackEnd = (SecretProviderBackEnd)env.get("com.terracotta.SecretProvider");
        if (secretBackEnd != null) {
          SecretProvider.fetchSecret(secretBackEnd);
        } else {
          SecretProvider.fetchSecret();
        }
      } else {
        SecretProvider.fetchSecret();
      }
      KeyChain keyChain;
      // If com.tc.security.keychain.impl is set, that implementation is used, with
      // com.tc.security.keychain.url passed as its location; the file path below is then skipped.
      String keyChainImpl = System.getProperty("com.tc.security.keychain.impl");
      if (keyChainImpl != null) {
        keyChain = TCSecurityManagerImpl.createKeyChain(keyChainImpl, System.getProperty("com.tc.security.keychain.url"));
      } else {
        File keyChainFile = TCSecurityManagerImpl.getKeyChainFile();
        // Without a custom implementation, a keychain file must exist, and anything that is not a
        // regular file is rejected.
        if (!keyChainFile.isFile()) {
          throw new TCRuntimeException("keychain file not found: " + keyChainFile.toString() + "\n"
                + "If you want security enabled, please provide a valid keychain file. \n"
                + "Refer to your documentation for more information");
        }
        // The file-backed keychain is read through an AES-based AesEnigmaMachine.
        keyChain = new FileStoreKeyChain(new AesEnigmaMachine(), keyChainFile);
      }
      TCClientSecurityManager tcClientSecurityManager = new TCClientSecurityManager(keyChain);
      // The manager fetches its own secret only after it has been given the keychain.
      tcClientSecurityManager.fetchSecret();
      return tcClientSecurityManager;
    } catch (Exception e) {
      throw new TCRuntimeException(e);
    }
  }

  private static void verifyLicensePresent() {
    LicenseManager.assertLicenseValid();
  }
}
