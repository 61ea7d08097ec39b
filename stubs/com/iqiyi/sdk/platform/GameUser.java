package com.iqiyi.sdk.platform;

/**
 * Stand-in for the game-facing API that a game links against (the host hands it in): the user
 * handed to LoginListener.loginResult on a login. Only the fields the SDK fills.
 */
public class GameUser {

    public String uid;

    public String name;

    public String nickName;

    public int timestamp;

    public String sign;

    /** "true" or "false". */
    public String isAdult;
}
