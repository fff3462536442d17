/*
 * Checked exception that carries only a message about a certificate URI that is not allowed.
 */
package com.tc.net.core.ssl;

public class IllegalCertificateURIException extends Exception {

  public IllegalCertificateURIException(String message) {
    super(message);
  }

}
