/*
 * Formats dates as strings, builds an hour-precision yyyyMMddHH key, tells whether a timestamp has
 * passed, gives the current epoch time in seconds as a string and reads the channel code from
 * AppContext, falling back to "0" when it is empty. now, formatDate and formatNow all end in
 * formatDateWithPattern, where a null date gives an empty string.
 */
package com.mimelin.sdk.utils.common;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String LOG_TAG = DateUtils.class.getSimpleName();

    /**
     * 返回“年-月-日”格式的当前时间
     */
    public static String now() {
        return formatDate(new Date());
    }

    /**
     * 返回“年-月-日”格式的时间
     */
    public static String formatDate(Date date) {
        return date == null ? "" : formatDateWithPattern(date, "yyyy-MM-dd");
    }

    /**
     * 返回相应格式的时间
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        // A new SimpleDateFormat is made on every call, using the default locale and time zone, so
        // no formatter instance is shared between threads.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 返回pattern格式的当前时间
     */
    public static String formatNow(String pattern) {
        Date date = new Date();
        return date == null ? "" : formatDateWithPattern(date, pattern);
    }

    /**
     * 产生YYYYMMDDHH
     */
    public static String currentDateTimeKey() {
        // The variable day holds the month and month holds the day of month; each part is
        // zero-padded to two digits, so month 3, day 7, hour 9 append "030709" after the year.
        Calendar cal = Calendar.getInstance();
        String dateFormatStr;
        String day = "" + (cal.get(Calendar.MONTH) + 1);
        String month = "" + cal.get(Calendar.DAY_OF_MONTH);
        String hour = "" + cal.get(Calendar.HOUR_OF_DAY);
        if ((cal.get(Calendar.MONTH) + 1) < 10)
            day = "0" + (cal.get(Calendar.MONTH) + 1);
        if (cal.get(Calendar.DAY_OF_MONTH) < 10)
            month = "0" + cal.get(Calendar.DAY_OF_MONTH);
        if (cal.get(Calendar.HOUR_OF_DAY) < 10)
            hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
        dateFormatStr = cal.get(Calendar.YEAR) + day + month + hour;
        return dateFormatStr;
    }

    public static String getChannelCode() {
        return StringUtils2.isEmpty(AppContext.channelCode) ? "0" : AppContext.channelCode;
    }

    public static boolean isExpired(String pDateStr) {
        boolean stats = false;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = format.parse(pDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // True when the parsed time lies before now; the input must match yyyy-MM-dd HH:mm:ss and
        // is read in the default time zone.
        stats = (d.getTime() - System.currentTimeMillis()) < 0;

        return stats;
    }

    public static String currentTimeSeconds() {
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits is integer division by 1000, e.g. "12345678" ms becomes
        // "12345" s; strings of three or fewer digits come back unchanged.
        if (time.length() > 3) {
            time = time.substring(0, time.length() - 3);
        }
        return time;
    }
}
