package com.ixsadex.connectors;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords of the config file: AES-GCM with a key hashed from the given string, a
 * random IV in front of the cipher text, Base64 encoded. Decrypting anything else, or with another
 * key, fails.
 */
public class EncryptionUtility {
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;

  private EncryptionUtility() {}

  public static String encrypt(String clear, String key) throws GeneralSecurityException {
    byte[] iv = new byte[IV_LENGTH];
    new SecureRandom().nextBytes(iv);
    Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
    byte[] encrypted = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
    return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
  }

  public static String decrypt(String encrypted, String key) throws GeneralSecurityException {
    byte[] data = Base64.getDecoder().decode(encrypted);
    if (data.length <= IV_LENGTH) {
      throw new GeneralSecurityException("Not an encrypted value");
    }
    Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(data, IV_LENGTH));
    return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
  }

  private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(mode, new SecretKeySpec(hash, "AES"), new GCMParameterSpec(TAG_BITS, iv));
    return cipher;
  }
}
