// Stand-in for the host's security settings.
package com.tc.config.schema;

public interface SecurityConfig {

  String getSecretProviderImplClass();

  String getKeyChainImplClass();

  String getKeyChainUrl();

  String getRealmImplClass();

  String getRealmUrl();

  String getSslCertificateUri();

  String getUser();
}
