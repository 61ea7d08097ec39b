package com.iqiyi.passportsdk.interflow.safe;

import java.security.SecureRandom;

/**
 * Stand-in for the cipher the SDK shares with the partner app (the maker's, not served and not in
 * the first commit). Its scheme is unknown, so text passes unchanged both ways: a token from the
 * genuine partner app would not decrypt and the server would refuse its sign-in. Partner-app
 * sign-in is closed before that anyway, because SignChecker never accepts the partner app.
 */
public class DataEncryptor {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Never 0: LoginUISession reads 0 as "no key".
     */
    public static long generateRequestKey() {
        long key;
        do {
            key = RANDOM.nextLong();
        } while (key == 0);
        return key;
    }

    public static String encrypt(String text, long key) {
        return text;
    }

    public static String decrypt(String text, long key) {
        return text;
    }
}
