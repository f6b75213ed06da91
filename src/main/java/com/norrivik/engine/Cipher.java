package com.norrivik.engine;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the game's own data: encrypt/decrypt keep the transactions table (AES-CBC, a
 * random IV written before the cipher text); encryptWeak seals the blocks of the support
 * attachment (AES-ECB under the support key, so the same input gives the same output).
 */
public final class Cipher {

    private static final String AES_CBC = "AES/CBC/PKCS5Padding";
    private static final String AES_ECB = "AES/ECB/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static final SecretKeySpec DATA_KEY = key("norrivik.engine.data");
    private static final SecretKeySpec SUPPORT_KEY = key("norrivik.engine.support");

    private Cipher() {
    }

    private static SecretKeySpec key(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            return new SecretKeySpec(digest, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(AES_CBC);
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, DATA_KEY, new IvParameterSpec(iv));
        byte[] body = c.doFinal(data);
        byte[] result = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(body, 0, result, IV_LENGTH, body.length);
        return result;
    }

    public static byte[] decrypt(byte[] data) throws GeneralSecurityException {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(AES_CBC);
        c.init(javax.crypto.Cipher.DECRYPT_MODE, DATA_KEY, new IvParameterSpec(data, 0, IV_LENGTH));
        return c.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /** null stays null (the attachment then holds an empty block). */
    public static byte[] encryptWeak(byte[] data) throws GeneralSecurityException {
        if (data == null)
            return null;
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(AES_ECB);
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, SUPPORT_KEY);
        return c.doFinal(data);
    }
}
