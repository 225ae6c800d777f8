/*
 * Encrypts and decrypts strings with AES-GCM under a key derived from a package name, and returns
 * Base64 text.
 */
package com.tapsdk.tapad.oaid.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for values stored on the device. The text form is Base64 of the 12-byte IV followed by
 * the ciphertext and its tag. Every failure, a null key included, gives null.
 */
public final class OAIDCrypto {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A 12-byte IV and a 128-bit tag. Each ciphertext is therefore 28 bytes longer than its UTF-8
     * plaintext.
     */
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private OAIDCrypto() {
    }

    /**
     * Base64 of the SHA-256 of the package name: a 256-bit key tied to this app.
     */
    public static String deriveKey(String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            // SHA-256 gives 32 bytes, which is an AES-256 key. Base64 turns it into 44 characters,
            // and secretKey turns those back into the 32 bytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_BYTES];
            // A fresh IV for each call, so encrypting the same text twice gives different output.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout: the IV, then the ciphertext with its tag. A 5-byte plaintext seals to 21
            // bytes, making 33 bytes or 44 Base64 characters.
            byte[] out = new byte[IV_BYTES + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_BYTES);
            System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // Input with no bytes after the IV cannot hold a tag, so it is refused before the
            // cipher runs.
            if (in.length <= IV_BYTES) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes of the input.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
            // doFinal checks the tag. A wrong key or any changed byte throws, and the catch below
            // turns that into null.
            return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) {
        // Called inside each try, so bad Base64, or a key that does not decode to 16, 24 or 32
        // bytes, ends in null.
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }
}
