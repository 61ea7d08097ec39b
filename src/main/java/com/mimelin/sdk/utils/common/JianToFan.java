/*
 * Tells Traditional Chinese apart from other locales by language first, then by script or region.
 */
package com.mimelin.sdk.utils.common;

import android.content.Context;

import java.util.Locale;

/**
 * Tells whether the device shows Traditional Chinese (Taiwan, Hong Kong, Macau or the Hant script).
 */
public class JianToFan {

    public static boolean isFanTi(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The language check comes first. So zh-TW and zh-Hant-CN give true, while zh-CN and en-HK
        // give false.
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        return "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country)
                || "MO".equals(country);
    }
}
