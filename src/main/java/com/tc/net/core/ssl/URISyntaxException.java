/*
 * Checked exception that URI throws for a string with no scheme or no path.
 */
package com.tc.net.core.ssl;

public class URISyntaxException extends Exception {

  public URISyntaxException(String message) {
    super(message);
  }

}
