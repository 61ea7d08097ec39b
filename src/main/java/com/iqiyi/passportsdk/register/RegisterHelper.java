/*
 * Static password helpers that share no state. judgePasswdStrength adds up scores for length,
 * letter case, digit count, special-character count and a combination bonus, then maps the total
 * to a level from 0 to 3. checkValid, checkLength and checkComplexity each return a yes/no for
 * allowed characters, inclusive length bounds and at least two character classes. The has*
 * predicates test one character against a constant alphabet and are used by both the scorer and
 * checkComplexity.
 */
package com.iqiyi.passportsdk.register;

import android.text.TextUtils;
import android.util.Log;

public class RegisterHelper {
    public static final String ALL_ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String DIGIT = "0123456789";
    public static final String LOWER_ALPHA = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Contains a space, a backslash, a slash and quotes; because the tests use indexOf, every
     * character in this string, the space included, counts as special.
     */
    public static final String SPECIAL_CHAR = "_~!@#$%^&*()_+=|<>,.{}:;][-\\ / ? \"'";
    public static final String TAG = "RegisterHelper";
    public static final String UPPER_ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Returns 0 for null or empty input, otherwise 1, 2 or 3. For example, "Abc123!" scores 5
     * (length 7) + 20 (both cases) + 20 (three digits) + 10 (one special) + 5 (bonus) = 60, which
     * gives 2.
     */
    public static int judgePasswdStrength(String passwd) {
        int i;
        int passwdScore = 0;
        int strength = 0;
        if (TextUtils.isEmpty(passwd)) {
            return 0;
        }
        int passwdLength = passwd.length();
        if (passwdLength < 6 || passwdLength > 10) {
            // Length score: under 6 gives 0, 6–10 gives 5, 11–15 gives 10, over 15 gives 25.
            i = (passwdLength < 11 || passwdLength > 15) ? passwdLength > 15 ? 25 : 0 : 10;
        } else {
            i = 5;
        }
        passwdScore = i;
        Log.i(TAG, "passwdLength = " + passwdLength + ">>passwdScore = " + passwdScore);
        boolean containsUpperCase = false;
        boolean containsLowerCase = false;
        boolean containsDigit = false;
        boolean containsSpecialChar = false;
        int digitCount = 0;
        int specialCharCount = 0;
        // A character cannot be both lower and upper case, but it can match no category at all;
        // characters outside every alphabet, such as non-ASCII ones, only add to the length score.
        for (char charAt : passwd.toCharArray()) {
            if (hasLowerAlpha(charAt)) {
                containsLowerCase = true;
            }
            if (hasUpperAlpha(charAt)) {
                containsUpperCase = true;
            }
            if (hasDigit(charAt)) {
                containsDigit = true;
                digitCount++;
            }
            if (hasSpecialChar(charAt)) {
                containsSpecialChar = true;
                specialCharCount++;
            }
        }
        // score is reused as scratch space for each category; both cases give 20, one case gives
        // 10, no letters give 0.
        int score = (containsLowerCase && containsUpperCase) ? 20 : (containsLowerCase || containsUpperCase) ? 10 : 0;
        int alphaScore = score;
        Log.i(TAG, "alphaScore = " + alphaScore);
        // One or two digits give 10, three or more give 20.
        if (digitCount == 0) {
            score = 0;
        } else if (digitCount == 1 || digitCount == 2) {
            score = 10;
        } else if (digitCount >= 3) {
            score = 20;
        }
        int digitScore = score;
        Log.i(TAG, "digitCount = " + digitCount + ">>digitScore = " + digitScore);
        // One special character gives 10, two or more give 25.
        if (specialCharCount == 0) {
            score = 0;
        } else if (specialCharCount == 1) {
            score = 10;
        } else if (specialCharCount > 1) {
            score = 25;
        }
        int specialCharScore = score;
        Log.i(TAG, "specialCount = " + specialCharCount + ">>specialScore = " + specialCharScore);
        // bonus for combining digits with letters (and symbols)
        if (containsDigit) {
            // With both cases the bonus needs a special character, so both cases plus digits with
            // no special character get 0.
            if (containsLowerCase && containsUpperCase) {
                if (containsSpecialChar) {
                    strength = 5;
                    Log.i(TAG, "大小写字母、数字和符号 ");
                }
            } else if (containsLowerCase || containsUpperCase) {
                if (containsSpecialChar) {
                    strength = 3;
                    Log.i(TAG, "字母、数字和符号 ");
                } else {
                    strength = 2;
                    Log.i(TAG, "字母和数字");
                }
            }
        }
        int complementScore = strength;
        Log.i(TAG, "complementScore = " + complementScore);
        int totalScore = ((passwdScore + alphaScore) + digitScore) + specialCharScore + complementScore;
        Log.i(TAG, "totalScore = " + totalScore);
        // A total of 70 or more maps to 3, 40 or less maps to 1, and 41–69 maps to 2.
        if (totalScore >= 70) {
            i = 3;
        } else if (totalScore >= 70 || totalScore <= 40) {
            i = 1;
        } else {
            i = 2;
        }
        int pwdStrength = i;
        Log.i(TAG, "strength = " + pwdStrength);
        return pwdStrength;
    }

    /**
     * Membership is checked with indexOf on the ASCII constants, so accented or full-width letters
     * and digits return false.
     */
    public static boolean hasAlpha(char letter) {
        return ALL_ALPHA.indexOf(letter) != -1;
    }

    public static boolean hasUpperAlpha(char letter) {
        if (UPPER_ALPHA.indexOf(letter) == -1) {
            return false;
        }
        return true;
    }

    public static boolean hasLowerAlpha(char letter) {
        if (LOWER_ALPHA.indexOf(letter) == -1) {
            return false;
        }
        return true;
    }

    public static boolean hasDigit(char digit) {
        if (DIGIT.indexOf(digit) == -1) {
            return false;
        }
        return true;
    }

    public static boolean hasSpecialChar(char specialChar) {
        if (SPECIAL_CHAR.indexOf(specialChar) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Throws NullPointerException on null input. Square brackets are removed before matching, so
     * they are allowed without being in the regex class; a password made only of brackets becomes
     * empty and then fails the + quantifier.
     */
    public static boolean checkValid(String passwd) {
        String source = passwd;
        if (passwd.contains("[")) {
            source = source.replace("[", "");
        }
        if (passwd.contains("]")) {
            source = source.replace("]", "");
        }
        // Inside the class, \/ is an escaped slash and ;-? is a range covering ; < = > ?; spaces
        // and backslashes fail the match.
        boolean valid = source.matches("[A-Za-z0-9\\/_~!@#$%^&*()_+=|<>,.{}:;-?\"']+");
        if (valid) {
            Log.i(TAG, "有效字符");
        } else {
            Log.i(TAG, "无效字符");
        }
        return valid;
    }

    /**
     * Both bounds are inclusive; null or empty input is invalid even when minLength is 0.
     */
    public static boolean checkLength(int minLength, int maxLength, String passwd) {
        boolean valid = false;
        if (!TextUtils.isEmpty(passwd)) {
            int paswdLength = passwd.length();
            if (paswdLength >= minLength && paswdLength <= maxLength) {
                valid = true;
            }
        }
        if (valid) {
            Log.i(TAG, "密码长度正确");
        } else {
            Log.i(TAG, "密码必须是6-20位");
        }
        return valid;
    }

    /**
     * Returns true when at least two of letters, digits and special characters appear; "abc!"
     * passes, "123456" fails, and null or empty input returns false.
     */
    public static boolean checkComplexity(String passwd) {
        boolean valid = false;
        if (!TextUtils.isEmpty(passwd)) {
            int cCnt = 0;
            char[] passwdChars = passwd.toCharArray();
            int i = 0;
            while (i < passwdChars.length && !hasAlpha(passwdChars[i])) {
                i++;
            }
            // If the scan reaches the end, no letter was found.
            if (i != passwdChars.length) {
                cCnt = 0 + 1;
            }
            i = 0;
            while (i < passwdChars.length && !hasDigit(passwdChars[i])) {
                i++;
            }
            if (i != passwdChars.length) {
                cCnt++;
            }
            // The special-character scan is skipped once both letters and digits have matched,
            // since the result is already true.
            if (cCnt <= 1) {
                i = 0;
                while (i < passwdChars.length && !hasSpecialChar(passwdChars[i])) {
                    i++;
                }
                if (i != passwdChars.length) {
                    cCnt++;
                }
            }
            if (cCnt <= 1) {
                valid = false;
            } else {
                valid = true;
            }
        }
        return valid;
    }
}
