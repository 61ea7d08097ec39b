/*
 * Static helpers that prepare data before the passport flow sends it. They RSA-encrypt secrets
 * with the host's modulus, build request ids and captcha or QR URLs, and turn parameter maps into
 * name-value lists. Host values come from Passport.getter() and are read again on every call.
 */
package com.iqiyi.passportsdk.internal;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Encryption of passwords and phone numbers, request ids, captcha and QR URLs, and the last step
 * of the common request parameters.
 */
public class PsdkEncrypt {

    /**
     * Decimal text, parsed with BigInteger just like the modulus.
     */
    private static final String RSA_PUBLIC_EXPONENT = "65537";

    private static final String VCODE_URL = "https://passport.iqiyi.com/apis/register/vcode.action";

    /**
     * RSA with the host's public key (ConstantsGetter.getRSAModulus, decimal) and exponent 65537,
     * PKCS#1 padding, Base64 without line breaks. Returns "" when the text cannot be encrypted.
     */
    public static String encrypt(String text) {
        try {
            // A modulus that is not decimal text throws NumberFormatException, which the catch
            // below handles.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(Passport.getter().getRSAModulus()),
                    new BigInteger(RSA_PUBLIC_EXPONENT));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding takes 11 bytes, so a 1024-bit modulus allows at most 117 UTF-8 bytes;
            // longer text throws in doFinal and also gives "".
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A fresh request id: the device id followed by the current time in milliseconds.
     */
    public static String getQC005() {
        // Example: device id " abc " at time 1234567 gives "abc1234567"; the trim keeps padding
        // spaces out of the id.
        return PsdkUtils.maskNull(Passport.getter().getDeviceId()).trim() + System.currentTimeMillis();
    }

    /**
     * Captcha image for the request id qc005. A static URL loads the same image again; otherwise
     * the time is added so that every load fetches a new one.
     */
    public static String getVcodeUrl(String qc005, boolean isStatic) {
        String url = VCODE_URL + "?agenttype=" + PsdkUtils.encoding(Passport.getter().getAgentType())
                + "&QC005=" + PsdkUtils.encoding(qc005);
        if (!isStatic) {
            url = url + "&t=" + System.currentTimeMillis();
        }
        return url;
    }

    /**
     * QR code payload: url with the caller's extra query arguments appended.
     */
    public static Uri getQrcodeURI(String url, String arg) {
        // TextUtils.isEmpty covers both null and "", and in those cases url stays untouched.
        if (!TextUtils.isEmpty(arg)) {
            url = PsdkUtils.appendUrlParam(url, arg);
        }
        return Uri.parse(url);
    }

    /**
     * GET url or POST body with the common parameters already in it. The maker's request signature
     * is not in the first commit, so it goes out as it is.
     */
    public static String appendEncrypParams(String urlOrPostData) {
        return urlOrPostData;
    }

    /**
     * Every parameter of the map goes into the list that the http proxy sends, in the map's key
     * order.
     */
    public static void appendEncrypParams(TreeMap<String, String> params, List<NameValuePair> out) {
        // Entries are added to out without clearing it, so earlier pairs stay first and a name
        // already present appears twice.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            out.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
    }
}
