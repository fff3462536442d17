// Stand-in for the maker's keychain library: a keychain file of URI keys and AES-encrypted passwords.
package com.terracotta.management.keychain;

import com.terracotta.management.keychain.crypto.AesEnigmaMachine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

public class FileStoreKeyChain implements KeyChain {

  private final AesEnigmaMachine machine;
  private final File             file;
  private final Properties       entries = new Properties();

  public FileStoreKeyChain(URL url) throws URISyntaxException {
    this(new AesEnigmaMachine(), new File(url.toURI()));
  }

  public FileStoreKeyChain(AesEnigmaMachine machine, File file) {
    this.machine = machine;
    this.file = file;
  }

  @Override
  public synchronized void unlock(byte[] secret) {
    entries.clear();
    try (InputStream in = new FileInputStream(file)) {
      entries.load(in);
      for (String key : entries.stringPropertyNames()) {
        // a wrong secret fails here
        machine.decrypt(secret, Base64.getDecoder().decode(entries.getProperty(key)));
      }
    } catch (IOException | GeneralSecurityException e) {
      entries.clear();
      throw new IllegalStateException("Cannot unlock keychain " + file, e);
    }
  }

  @Override
  public synchronized byte[] getPassword(byte[] secret, URIKeyName key) {
    String sealed = entries.getProperty(key.toString());
    if (sealed == null) return null;
    try {
      return machine.decrypt(secret, Base64.getDecoder().decode(sealed));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  public synchronized void storePassword(byte[] secret, URIKeyName key, byte[] password) throws IOException,
      GeneralSecurityException {
    entries.setProperty(key.toString(), Base64.getEncoder().encodeToString(machine.encrypt(secret, password)));
    try (OutputStream out = new FileOutputStream(file)) {
      entries.store(out, null);
    }
  }
}
