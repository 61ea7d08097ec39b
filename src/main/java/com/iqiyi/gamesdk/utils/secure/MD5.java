/*
 * Forwards to SignUtil: stringToMd5 hashes one text, getSignString signs a parameter map, and
 * getStatisticSign joins sorted values with a separator and key.
 */
package com.iqiyi.gamesdk.utils.secure;

import com.iqiyi.gamesdk.utils.sign.SignUtil;

import java.util.Map;

/**
 * The old names of the request signatures; SignUtil computes them.
 */
public class MD5 {

    public static String stringToMd5(String text) {
        return SignUtil.sign(text);
    }

    public static String getSignString(Map<String, String> params) {
        return SignUtil.sign(params);
    }

    public static String getStatisticSign(Map<String, String> params, String separator, String key) {
        return SignUtil.sign(params, separator, key);
    }
}
