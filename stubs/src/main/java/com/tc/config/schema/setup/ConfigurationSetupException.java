// Stand-in for the host's configuration error.
package com.tc.config.schema.setup;

public class ConfigurationSetupException extends Exception {

  public ConfigurationSetupException(String message) {
    super(message);
  }

  public ConfigurationSetupException(String message, Throwable cause) {
    super(message, cause);
  }
}
