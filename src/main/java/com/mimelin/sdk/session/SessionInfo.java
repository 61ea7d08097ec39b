/*
 * Holds auth cookie, game id and user id as shared mutable static strings.
 */
package com.mimelin.sdk.session;

public class SessionInfo {

    public static String authCookie = "";
    public static String gameId = "";
    public static String uid = "";

}
