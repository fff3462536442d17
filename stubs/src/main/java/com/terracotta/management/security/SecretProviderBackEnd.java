// Stand-in for the maker's secret library: a source of the secret that unlocks keychains.
package com.terracotta.management.security;

public interface SecretProviderBackEnd {

  byte[] getSecret() throws Exception;
}
