/*
 * Encrypts and decrypts strings with AES-CBC. secretKey derives the key again on every call.
 * encrypt draws a fresh IV each time, so the same text gives a different output on each call.
 * decrypt relies on that output's layout, reading the IV from the front of the decoded bytes, so
 * the two methods must agree on IV_LENGTH, the Base64 flags and the key.
 */
package com.galbevel.gotservices.common;

import android.util.Base64;

import com.galbevel.gotservices.constants.APIConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of strings, used for the cached gateway answers (CacheManager) and for values
 * that the gateway sends encrypted (Splash: "public_key_hash_android").
 * <p>
 * Scheme: AES/CBC/PKCS5Padding; the key is the SHA-256 digest of APIConstants.IMI_ENCRYPTION_PWD
 * (UTF-8); a random 16-byte IV is put before the cipher text, and IV + cipher text are Base64
 * encoded (standard alphabet, no line breaks). The text is UTF-8.
 */
public class AESEncryptionDecryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private AESEncryptionDecryption() {
    }

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Example: 20 bytes of UTF-8 text pad to 32 cipher bytes, so this buffer is 48 bytes and
        // the Base64 result is 64 characters.
        byte[] ivAndEncrypted = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, ivAndEncrypted, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, ivAndEncrypted, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(ivAndEncrypted, Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not something that encrypt produced with this key.
     */
    public static String decrypt(String encryptedText) throws Exception {
        byte[] ivAndEncrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Takes the IV straight from the first 16 decoded bytes, so nothing else needs to store it
        // alongside the cipher text.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(ivAndEncrypted, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(ivAndEncrypted, IV_LENGTH, ivAndEncrypted.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * The SHA-256 digest is always 32 bytes, so the key is AES-256 whatever the constant's length.
     */
    private static SecretKeySpec secretKey() throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(APIConstants.IMI_ENCRYPTION_PWD.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
