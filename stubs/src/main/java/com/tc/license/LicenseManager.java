// Stand-in for the licence library's manager: no product key is ever found, so every check refuses.
package com.tc.license;

import org.terracotta.license.License;

public class LicenseManager {

  private static final String NO_KEY = "No valid product key was found: this product cannot run without one.";

  public static License getLicense() {
    throw new IllegalStateException(NO_KEY);
  }

  public static void assertLicenseValid() {
    throw new IllegalStateException(NO_KEY);
  }

  public static void verifySecurityCapability() {
    throw new IllegalStateException(NO_KEY);
  }
}
