package com.iqiyi.sdk.platform;

/**
 * Stand-in for the game-facing API that a game links against (the host hands it in): the result
 * of OpenController.initPlatform. Only the members the SDK calls.
 */
public interface GamePlatformInitListener {

    void onSuccess();

    void onFail(String message);
}
