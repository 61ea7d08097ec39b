package com.iqiyi.gamesdk.utils.sign;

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
     * Signs the pairs in key order as k1=v1&k2=v2..., a null value as empty.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sign(text.toString());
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
        for (String value : new TreeMap<>(params).values()) {
            text.append(value == null ? "" : value).append(separator);
        }
        return sign(text.append(key).toString());
    }
}
