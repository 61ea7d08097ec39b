package com.iqiyi.sdk.platform;

/**
 * Stand-in for the game-facing API that a game links against (the host hands it in): the
 * listener of the regional (com.branefen.tw) payment calls. Only the member those calls use; the
 * body is empty so a game overrides what it handles.
 */
public abstract class GamePlatformListener {

    public void paymentResult(int result) {
    }
}
