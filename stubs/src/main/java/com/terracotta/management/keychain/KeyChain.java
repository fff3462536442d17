// Stand-in for the maker's keychain library: passwords stored under URI keys, locked by a secret.
package com.terracotta.management.keychain;

public interface KeyChain {

  void unlock(byte[] secret);

  byte[] getPassword(byte[] secret, URIKeyName key);
}
