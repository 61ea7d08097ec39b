/*
 * Formats dates as strings and returns an empty string for a null date.
 */
package com.iqiyi.game.bingo.net;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final String tag = DateUtils.class.getSimpleName();

    public static String currentDate() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        // The day-only pattern uses the default locale and time zone, so every call on the same
        // local day gives the same string.
        return date == null ? "" : formatDatePattern(date, "yyyy-MM-dd");
    }

    public static String formatDatePattern(Date date, String formatStr) {
        return date == null ? "" : new SimpleDateFormat(formatStr).format(date);
    }

}
