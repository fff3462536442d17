// Stand-in for the maker's keychain library: AES-GCM encryption under a key derived from the secret.
package com.terracotta.management.keychain.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEnigmaMachine {

  private static final int SALT = 16;
  private static final int IV   = 12;

  public byte[] encrypt(byte[] secret, byte[] plain) throws GeneralSecurityException {
    SecureRandom random = new SecureRandom();
    byte[] salt = new byte[SALT];
    byte[] iv = new byte[IV];
    random.nextBytes(salt);
    random.nextBytes(iv);
    byte[] sealed = cipher(Cipher.ENCRYPT_MODE, secret, salt, iv).doFinal(plain);
    return ByteBuffer.allocate(SALT + IV + sealed.length).put(salt).put(iv).put(sealed).array();
  }

  public byte[] decrypt(byte[] secret, byte[] data) throws GeneralSecurityException {
    byte[] salt = Arrays.copyOfRange(data, 0, SALT);
    byte[] iv = Arrays.copyOfRange(data, SALT, SALT + IV);
    return cipher(Cipher.DECRYPT_MODE, secret, salt, iv).doFinal(data, SALT + IV, data.length - SALT - IV);
  }

  private static Cipher cipher(int mode, byte[] secret, byte[] salt, byte[] iv) throws GeneralSecurityException {
    char[] password = new String(secret, java.nio.charset.StandardCharsets.UTF_8).toCharArray();
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(new PBEKeySpec(password, salt, 10000, 128)).getEncoded();
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
    return cipher;
  }
}
