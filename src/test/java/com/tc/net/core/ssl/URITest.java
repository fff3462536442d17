/*
 * Tests the package's own URI and URISyntaxException, not the java.net ones. A string of the form
 * scheme:alias@path splits into scheme, user info and path, and Windows backslashes stay in the
 * path. Without @ there is no user info, and a string without a scheme is refused.
 */
package com.tc.net.core.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URITest {

  @Test
  public void splitsSchemeAliasAndPathIncludingWindowsPaths() throws Exception {
    URI uri = new URI("jks:server1@C:\\ks\\s.jks");
    assertEquals("jks", uri.getScheme());
    assertEquals("server1", uri.getUserInfo());
    assertEquals("C:\\ks\\s.jks", uri.getPath());
    assertNull(new URI("jks:/ks/s.jks").getUserInfo());
  }

  @Test(expected = URISyntaxException.class)
  public void refusesAUriWithoutScheme() throws Exception {
    new URI("/ks/s.jks");
  }
}
