/*
 * Encrypts and decrypts a string with DES, deriving the key again on every call from the fixed key
 * text. decrypt only reverses text that encrypt produced with the same KEY.
 */
package com.iqiyi.gamesdk.utils.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES for the auth cookie of the saved account when the cipher mode is not AES: the 64-bit key is
 * the first 8 bytes of the MD5 of the key text, DES/ECB/PKCS5Padding, Base64 without line breaks.
 */
public class CookieCipher {

    private static final String KEY = "YOUR_COOKIE_KEY";

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        // The UTF-8 bytes are padded to the next multiple of 8, with a full extra block when they
        // are already aligned, before Base64.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key());
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(KEY.getBytes("UTF-8"));
        // MD5 yields 16 bytes and DES takes exactly 8, so copyOf keeps the first half.
        return new SecretKeySpec(Arrays.copyOf(digest, 8), "DES");
    }
}
