/*
 * Produces MD5 hex signatures. sign(String) does the hashing. The map overloads first build the
 * text to hash, either through CommonUtils2 or by joining sorted values with a separator and a
 * key.
 */
package com.iqiyi.gamesdk.utils.sign;

import com.mimelin.sdk.utils.common.CommonUtils2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures: lower-case hex MD5 of the signed text.
 */
public class SignUtil {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte give 32 characters for the 16-byte MD5.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text) {
        return sign(text);
    }

    /**
     * Signs the pairs in key order as k1=v1&k2=v2..., an empty value as "k=". The text is built by
     * CommonUtils2.buildSignedQuery, which fails on an empty map.
     */
    public static String sign(Map<String, String> params) {
        return CommonUtils2.buildSignedQuery(params);
    }

    public static String signParams(Map<String, String> params) {
        return sign(params);
    }

    /**
     * Signs the values in key order, each followed by the separator, then the key:
     * v1|v2|...|key.
     */
    public static String sign(Map<String, String> params, String separator, String key) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts keys in natural String order, so upper-case keys come before lower-case
        // ones, and a null key throws. Example: {b=2, a=1} with separator | and key k signs
        // "1|2|k".
        for (String value : new TreeMap<>(params).values()) {
            // A null value adds no text but still gets its separator.
            text.append(value == null ? "" : value).append(separator);
        }
        return sign(text.append(key).toString());
    }
}
