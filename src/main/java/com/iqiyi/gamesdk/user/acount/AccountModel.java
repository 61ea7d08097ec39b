/*
 * Plain mutable record with one getter and setter per field; all three fields are null until set,
 * and nothing checks their values.
 */
package com.iqiyi.gamesdk.user.acount;

/**
 * One saved account of the regional account cache: its name, auth cookie and user type.
 */
public class AccountModel {
    private String name;
    /**
     * The three fields are independent: setting one neither changes nor checks the others.
     */
    private String authCookie;
    private String userType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthCookie() {
        return authCookie;
    }

    public void setAuthCookie(String authCookie) {
        this.authCookie = authCookie;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
