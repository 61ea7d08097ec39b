/*
 * Builds a URL by appending the session cookie, game identity, device id and fixed entry fields as
 * query parameters to SdkConfig.paramsUrl.
 */
package com.mimelin.sdk.presenter;

import android.content.Context;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public class SdkRequestParams {
    public static String buildSignedParams(Context context){
        Map<String, String> requestParams = new HashMap<String, String>();

        String authCookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        String gameId = AppConfig.getInstance().getGameId();
        String gameName = AppConfig.getInstance().getGameName();
        String entry;
        String params;
        // Game type "2" selects the chess entry and gametype value. Any other value, including
        // null, selects the other entry, since equals is called on the literal.
        if ("2".equals(AppConfig.getInstance().getGameType())) {
            entry = "game-sdk-chess";
            params = "{\"gameid\":\"" +  gameId + "\",\"gamename\":\"" + gameName + "\",\"gametype\":\"chess\"}" ;
        } else {
            entry = "game-sdk-other";
            params = "{\"gameid\":\"" +  gameId + "\",\"gamename\":\"" + gameName + "\",\"gametype\":\"other\"}" ;
        }
        // A missing cookie is sent as an empty authcookie value, so the key is always present in
        // the query.
        if (null == authCookie) {
            authCookie = "";
        }
        requestParams.put("entry", entry);
        requestParams.put("subentry", gameId);
        requestParams.put("deviceid", DeviceInfo.getDeviceId(context));
        requestParams.put("authcookie", authCookie);
        requestParams.put("params", params);
        requestParams.put("ptid","02023081010000000000");
        requestParams.put("agenttype","72");
        
        // Joins the map onto the base URL with ApiClient.appendQuery using UTF-8, and returns the
        // result without sending a request.
        String fullUrl = ApiClient.appendQuery(SdkConfig.paramsUrl, requestParams,"UTF-8");
        return fullUrl;
    }
}
