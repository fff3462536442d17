/*
 * Tests the static helpers of the security manager. It covers creating an ini realm and a keychain
 * by class name, the order in which the keychain file is looked up, and the product-key refusal in
 * both security managers. The keychain URL property is cleared before each test, and all system
 * properties are restored after it.
 */
package com.tc.net.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.exception.TCRuntimeException;
import com.terracotta.management.keychain.FileStoreKeyChain;
import com.terracotta.management.keychain.KeyChain;
import com.terracotta.management.keychain.URIKeyName;
import com.terracotta.management.keychain.crypto.AesEnigmaMachine;
import com.terracotta.management.security.SecretProvider;
import com.terracotta.management.user.UserRole;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Properties;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TCSecurityManagerImplTest {

  @Rule
  public TemporaryFolder    tmp = new TemporaryFolder();

  private final Properties saved = (Properties) System.getProperties().clone();

  @Before
  public void clearKeyChainProperty() {
    // Without this property, the file lookup falls back to the home and working directories.
    System.clearProperty("com.tc.security.keychain.url");
  }

  @After
  public void restoreProperties() {
    System.setProperties(saved);
  }

  @Test
  public void iniRealmAuthenticatesHashedPasswordsWithRoles() throws Exception {
    // Both users share one hash. Each realm line is name = hash followed by role names.
    String hash = new DefaultPasswordService().encryptPassword("s3cret");
    File ini = tmp.newFile("realm.ini");
    Files.write(ini.toPath(), ("[users]\nalice = " + hash + ", admin, operator\nbob = " + hash + ", guest\n")
        .getBytes(StandardCharsets.UTF_8));

    Realm realm = TCSecurityManagerImpl.createRealm(ShiroIniRealm.class.getName(), ini.toURI().toURL().toString());

    TCPrincipal alice = (TCPrincipal) realm.authenticate("alice", "s3cret".toCharArray());
    assertEquals("alice", alice.getName());
    // admin and operator map to their UserRole values. bob's guest role maps to none, so his set
    // is empty.
    assertEquals(EnumSet.of(UserRole.ADMIN, UserRole.OPERATOR), alice.getRoles());
    assertEquals(Collections.emptySet(), ((TCPrincipal) realm.authenticate("bob", "s3cret".toCharArray())).getRoles());
    // A wrong password or an unknown user gives null, not an exception.
    assertNull(realm.authenticate("alice", "wrong".toCharArray()));
    assertNull(realm.authenticate("mallory", "s3cret".toCharArray()));
  }

  @Test
  public void keyChainCreatedByClassNameGivesTheStoredTcPassword() throws Exception {
    final byte[] secret = "the secret".getBytes(StandardCharsets.UTF_8);
    File file = tmp.newFile("keychain.tkc");
    // Stores "pw" under the key name built from user, host and port 9510, locked with the secret.
    new FileStoreKeyChain(new AesEnigmaMachine(), file)
        .storePassword(secret, new URIKeyName(TCSecurityManagerImpl.createTcURI("user", "host", 9510)),
                       "pw".getBytes(StandardCharsets.UTF_8));

    KeyChain keyChain = TCSecurityManagerImpl.createKeyChain(FileStoreKeyChain.class.getName(), file.toURI().toURL()
        .toString());
    // Installs a provider that returns the same secret, which is then used both to unlock and to
    // read.
    SecretProvider.fetchSecret(() -> secret);
    keyChain.unlock(SecretProvider.getSecret());

    assertArrayEquals("pw".getBytes(StandardCharsets.UTF_8),
                      keyChain.getPassword(SecretProvider.getSecret(),
                                           new URIKeyName(TCSecurityManagerImpl.createTcURI("user", "host", 9510))));
    // A null user gives a different key name, which has no stored entry.
    assertNull(keyChain.getPassword(secret, new URIKeyName(TCSecurityManagerImpl.createTcURI(null, "host", 9510))));
  }

  @Test
  public void unknownKeyChainClassOrBadUrlIsReportedWithBoth() {
    // Two failures: a class that does not exist, and a URL that cannot be parsed. The message must
    // name both the type and the argument.
    for (String[] args : new String[][] { { "no.such.KeyChain", "file:/tmp/k" },
        { FileStoreKeyChain.class.getName(), "not a url" } }) {
      try {
        TCSecurityManagerImpl.createKeyChain(args[0], args[1]);
        fail();
      } catch (TCRuntimeException e) {
        assertEquals("Couldn't create KeyChain instance of type " + args[0] + " with arg " + args[1], e.getMessage());
      }
    }
  }

  @Test
  public void keyChainFileLookupOrder() throws Exception {
    File home = tmp.newFolder("home");
    File dir = tmp.newFolder("dir");
    System.setProperty("user.home", home.getPath());
    System.setProperty("user.dir", dir.getPath());
    // With no property and no file under home, the result is user.dir/keychain.tkc, even though
    // that file does not exist.
    assertEquals(new File(dir, "keychain.tkc").getPath(), TCSecurityManagerImpl.getKeyChainFile().getPath());

    File homeChain = new File(home, ".tc/mgmt/keychain");
    assertTrue(homeChain.getParentFile().mkdirs() && homeChain.createNewFile());
    // Once home/.tc/mgmt/keychain exists, it takes precedence over the working directory.
    assertEquals(homeChain.getPath(), TCSecurityManagerImpl.getKeyChainFile().getPath());

    System.setProperty("com.tc.security.keychain.url", "file:/some/where%20else/chain.tkc");
    // The property overrides both, and it is read as a file URL, so %20 becomes a space.
    assertEquals(new File("/some/where else/chain.tkc"), TCSecurityManagerImpl.getKeyChainFile());
  }

  @Test
  public void securityManagersAreRefusedWithoutAProductKey() {
    // Both the server and the client security manager must refuse to be built.
    for (Runnable create : new Runnable[] { () -> new TCSecurityManagerImpl(null, null),
        () -> new TCClientSecurityManager() }) {
      try {
        create.run();
        fail();
      } catch (IllegalStateException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith("No valid product key was found"));
      }
    }
  }
}
