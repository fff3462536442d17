// Stand-in for the maker's secret library: holds the process-wide secret fetched from a back end.
package com.terracotta.management.security;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SecretProvider {

  private static volatile byte[] secret;

  public static void fetchSecret() throws Exception {
    if (secret == null) {
      fetchSecret(new SecretProviderBackEnd() {
        @Override
        public byte[] getSecret() throws Exception {
          String line = new BufferedReader(new InputStreamReader(System.in, "UTF-8")).readLine();
          if (line == null) throw new IllegalStateException("No secret given on standard input");
          return line.getBytes("UTF-8");
        }
      });
    }
  }

  public static void fetchSecret(SecretProviderBackEnd backEnd) throws Exception {
    secret = backEnd.getSecret();
  }

  public static byte[] getSecret() {
    return secret;
  }
}
