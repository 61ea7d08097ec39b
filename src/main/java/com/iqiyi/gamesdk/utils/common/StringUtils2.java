/*
 * Validators and helpers for user input strings: phone, email, integer, Chinese text, names,
 * passwords and resident ID numbers, plus JSON string reads. The patterns are compiled once and
 * shared. The validators return false for null instead of throwing. isValidIdNumber is the only
 * method that can throw: an impossible birth date reaches the caller as ParseException.
 */
package com.iqiyi.gamesdk.utils.common;

import com.mimelin.sdk.utils.common.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils2 {

    /**
     * Eleven digits: a leading 1, then a second digit from 3 to 9, then nine more; matches() needs
     * the whole string to fit.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional minus and any number of digits, with no length limit, so a true result does not
     * mean the value fits in int or long; a leading plus fails.
     */
    private static final Pattern INTEGER = Pattern.compile("^-?\\d+$");
    /**
     * Only the range U+4E00 to U+9FA5, so Chinese punctuation or rarer ideographs make the whole
     * string fail.
     */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
    // Chinese characters, parts of a minority name joined by a middle dot.
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    private static final Pattern SPECIAL = Pattern.compile("[`~!@$%^&*+=|{}':;\\[\\]<>/?！￥…&*—【】‘；：”“’]");

    /**
     * One weight for each of the first 17 ID characters; the weighted sum mod 11 indexes
     * ID_CHECK_CODES.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        // trim() strips only characters up to U+0020, so a string of full-width spaces is not
        // blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isInteger(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }

    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    public static boolean hasSpecialChars(String str) {
        return str != null && SPECIAL.matcher(str).find();
    }

    public static boolean isValidName(String name) {
        // A single ideograph fails the length check, and a dot at the start or end fails the
        // pattern.
        return name != null && name.length() >= 2 && NAME.matcher(name).matches();
    }

    /**
     * Mainland resident ID: 18 characters (17 digits, then the ISO 7064 MOD 11-2 check digit or X)
     * or the old 15-digit form with a 19yy birth year. The birth date must be a real date not in
     * the future; an impossible date makes the parse throw.
     */
    public static boolean isValidIdNumber(String idNumber) throws ParseException {
        if (idNumber == null) {
            return false;
        }
        String birth;
        if (idNumber.matches("\\d{15}")) {
            // The 15-digit form stores a two-digit year at positions 6 to 11 as yyMMdd, so 19 is
            // put in front to make yyyyMMdd.
            birth = "19" + idNumber.substring(6, 12);
        } else if (idNumber.matches("\\d{17}[0-9Xx]")) {
            birth = idNumber.substring(6, 14);
        } else {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing makes a date such as 19990230 throw instead of rolling over into
        // March.
        format.setLenient(false);
        Date birthDate = format.parse(birth);
        if (birthDate.after(new Date())) {
            return false;
        }
        if (idNumber.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a weighted sum of 57 gives 57 % 11 = 2, so the check character must be X; a
        // lower-case x is upper-cased first.
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isFastDoubleClick() {
        return CommonUtils2.isFastClick();
    }

    /**
     * Returns "" for a null object or a missing key; other values come back as their text.
     */
    public static String optString(JSONObject json, String key) {
        try {
            return json == null ? "" : json.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public static String getString(JSONObject json, String key) {
        return optString(json, key);
    }

    /** A sign-up password: 8 to 20 letters, digits or symbols, no spaces. */
    public static boolean isValidPassword(String str) {
        // 0x21 to 0x7E is printable ASCII without the space, so any non-ASCII character fails.
        return str != null && str.matches("^[\\x21-\\x7E]{8,20}$");
    }
}
