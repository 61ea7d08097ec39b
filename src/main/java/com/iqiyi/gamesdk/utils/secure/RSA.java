/*
 * Computes a SHA-1 digest of a text as lower-case hex and keeps no state.
 */
package com.iqiyi.gamesdk.utils.secure;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for payment confirmation signs.
 */
public class RSA {

    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    public static String SHA1(String text) {
        try {
            // A null text throws NullPointerException, which the catch does not cover.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, so the 20 digest bytes give 40 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
