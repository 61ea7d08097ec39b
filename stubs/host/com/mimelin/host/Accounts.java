package com.mimelin.host;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/** The stand-in server's accounts: registered or signed in through it, kept while it runs. */
public class Accounts {

    public static class Account {
        public String uid;
        public String name;
        public String password;
        public String phone;
        public String nickname;
        /** Changes on every sign-in. */
        public String authcookie;
        /** Real name and ID card number, once verified (both empty: not verified). */
        public String realName = "";
        public String idNumber = "";
        public boolean phoneVerified;
        /** Sign-in by e-mail, or "" (set by the passport area). */
        public String email = "";
        /** A guest account made by a device sign-in: the device's mac id, else null. */
        public String guestMacId;
        /** A third-party account: "source:ouid", else null. */
        public String thirdPartyId;
        /** A password was set; its text is RSA-encrypted by the SDK and can't be read here. */
        public boolean hasPassword;
        /** The cookie that the last renewal replaced; still accepted until the next sign-in. */
        public String previousCookie;
        /** Game VIP state that the VIP info reply reads: type 0 none, else until vipEnd (seconds). */
        public int vipType;
        public long vipStart;
        public long vipEnd;
        /** Play time counted from the online heartbeats, in seconds. */
        public long onlineSeconds;
        public long lastHeartbeat;

        /** Age 18 or more this year, from the birth year in the verified ID number. */
        public boolean isAdult() {
            if (idNumber == null || idNumber.length() != 18) {
                return false;
            }
            int year = Calendar.getInstance().get(Calendar.YEAR);
            return year - Integer.parseInt(idNumber.substring(6, 10)) >= 18;
        }

        public boolean realNameVerified() {
            return idNumber != null && !idNumber.isEmpty();
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    private int nextUid = 100001;

    public Account register(String name, String password, String phone) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.name = name;
        account.password = password;
        account.phone = phone;
        account.nickname = name;
        account.phoneVerified = phone != null && !phone.isEmpty();
        accounts.add(account);
        return account;
    }

    /** A new auth cookie for this account; the old one stops working. */
    public String signIn(Account account) {
        account.authcookie = UUID.randomUUID().toString().replace("-", "");
        account.previousCookie = null;
        return account.authcookie;
    }

    /** A new cookie for a renewal; the replaced one stays valid until the next sign-in. */
    public String renew(Account account) {
        String old = account.authcookie;
        signIn(account);
        account.previousCookie = old;
        return account.authcookie;
    }

    /** The first account that passes the test, or null. */
    public Account find(Predicate<Account> test) {
        for (Account account : accounts) {
            if (test.test(account)) {
                return account;
            }
        }
        return null;
    }

    public Account byPhone(String phone) {
        return find(account -> account.phone != null && account.phone.equals(phone));
    }

    public Account byUid(String uid) {
        return find(account -> account.uid.equals(uid));
    }

    /** The account whose current cookie, or the one its last renewal replaced, this is. */
    public Account byCookie(String authcookie) {
        if (authcookie == null || authcookie.isEmpty()) {
            return null;
        }
        return find(account -> authcookie.equals(account.authcookie) || authcookie.equals(account.previousCookie));
    }
}
