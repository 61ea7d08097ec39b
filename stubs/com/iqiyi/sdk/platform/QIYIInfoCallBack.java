package com.iqiyi.sdk.platform;

import org.json.JSONObject;

/**
 * Stand-in for the game-facing API that a game links against (the host hands it in): the answer
 * of OpenController.getQIYIInfoAsync (VIP and phone state of the player). Only the member the SDK
 * calls.
 */
public interface QIYIInfoCallBack {

    void onResult(JSONObject info);
}
