/*
 * AES helpers in two forms. The static methods take a key text, hash it with MD5 and run ECB. An
 * instance holds a fixed key and IV and only decrypts with CBC. Both forms use bytes for the UTF-8
 * conversion.
 */
package com.iqiyi.gamesdk.utils.secure;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two AES uses. The static pair keeps local values (account files, the guest password): the
 * 128-bit key is the MD5 of the key text, AES/ECB/PKCS5Padding, Base64 without line breaks, so
 * one value fits one line of a file. An instance decrypts a server answer sent as Base64 of
 * AES/CBC/PKCS5Padding with a given key size and IV.
 */
public class AES {

    private final byte[] key;
    private final byte[] iv;

    public AES(String key, int keySize, String iv) {
        // The key bytes are cut or zero-filled to keySize/8, so 128 gives 16 bytes; keySize must
        // be 128, 192 or 256, or cipher init throws.
        this.key = Arrays.copyOf(bytes(key), keySize / 8);
        // The IV is cut or zero-filled to the 16-byte AES block size.
        this.iv = Arrays.copyOf(bytes(iv), 16);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
    }

    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, localKey(key));
        return Base64.encodeToString(cipher.doFinal(bytes(text)), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, localKey(key));
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private static SecretKeySpec localKey(String key) throws Exception {
        // MD5 always gives 16 bytes, so the static pair is AES-128 whatever the length of the key
        // text.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(bytes(key)), "AES");
    }

    private static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so wrapping the exception as unchecked lets
            // callers skip a checked catch.
            throw new IllegalStateException(e);
        }
    }
}
