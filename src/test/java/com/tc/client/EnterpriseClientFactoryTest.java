/*
 * Checks that client factory paths stop at the product-key refusal, or at a keychain file that
 * cannot be found. The keychain location comes from a system property, so each test starts from a
 * clone of the system properties and restores it afterwards.
 */
package com.tc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.exception.TCRuntimeException;
import com.tc.lang.TCThreadGroup;
import com.terracotta.management.security.SecretProviderBackEnd;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnterpriseClientFactoryTest {

  @Rule
  public TemporaryFolder            tmp   = new TemporaryFolder();

  /**
   * JUnit makes a new instance for each test, so this clone is taken fresh each time, and
   * restoreProperties undoes any property a test set.
   */
  private final Properties          saved = (Properties) System.getProperties().clone();
  /**
   * Maps the secret-provider key to a back end that always returns the same bytes. The
   * security-manager tests pass it in.
   */
  private final Map<String, Object> env   = Collections
                                              .singletonMap("com.terracotta.SecretProvider",
                                                            (SecretProviderBackEnd) () -> "secret".getBytes("UTF-8"));

  @After
  public void restoreProperties() {
    System.setProperties(saved);
  }

  @Test
  public void createClientEndsInTheLicenceRefusal() throws Exception {
    // Only the thread group and mode are given. The call must throw IllegalStateException with the
    // product-key message, and fail() catches a normal return.
    try {
      AbstractClientFactory.getFactory().createClient(null, new TCThreadGroup("test"), null, null, null, null, null,
                                                      null, ClientMode.DSO_MODE, null);
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage().startsWith("No valid product key was found"));
    }
  }

  @Test
  public void securityManagerWithoutKeychainFileFails() throws Exception {
    // Points the keychain URL at a file the temporary folder does not contain. The error arrives
    // wrapped in TCRuntimeException, with "keychain file not found" as its cause.
    System.setProperty("com.tc.security.keychain.url", new File(tmp.getRoot(), "none.tkc").toURI().toString());
    try {
      new EnterpriseClientFactory().createClientSecurityManager(env);
      fail();
    } catch (TCRuntimeException e) {
      assertTrue(e.getCause().getMessage().startsWith("keychain file not found"));
    }
  }

  @Test
  public void securityManagerWithKeychainFileEndsInTheLicenceRefusal() throws Exception {
    // newFile creates an empty file, so the keychain lookup succeeds. Creation then reaches the
    // licence check, whose IllegalStateException becomes the cause.
    System.setProperty("com.tc.security.keychain.url", tmp.newFile("client.tkc").toURI().toString());
    try {
      new EnterpriseClientFactory().createClientSecurityManager(env);
      fail();
    } catch (TCRuntimeException e) {
      assertEquals(IllegalStateException.class, e.getCause().getClass());
      assertTrue(e.getCause().getMessage().startsWith("No valid product key was found"));
    }
  }
}
