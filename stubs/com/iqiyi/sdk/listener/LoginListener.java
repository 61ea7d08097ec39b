package com.iqiyi.sdk.listener;

import com.iqiyi.sdk.platform.GameUser;

/**
 * Stand-in for the game-facing API that a game links against (the host hands it in): the login
 * listener a game registers with OpenController.addLoginListener. Only the member the SDK calls.
 * Codes: 1 logged in (with the user), 23 account logged out, 24 exit game.
 */
public interface LoginListener {

    void loginResult(int code, GameUser user);
}
