/*
 * Wraps the platform Base64 decoder so that malformed input arrives as the checked
 * Base64DecoderException instead of an IllegalArgumentException.
 */
package com.branefen.tw.payment.google.billing;

/**
 * Base64 decoding with a checked failure, as the billing code expects.
 */
public class Base64 {

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
