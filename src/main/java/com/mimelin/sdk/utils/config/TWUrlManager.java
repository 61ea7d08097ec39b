/*
 * Builds signed request URLs for sidebar, push, gift and message endpoints, all sharing the base
 * address from SdkConfig.twCommonUrl(). Each method fills a parameter map with the routing fields
 * base_url and extend_url plus game and user identifiers. It then computes a token from a chosen
 * subset of those values and a key string, and hands the map to HttpProxy to be appended as a
 * query string. No state is kept between calls. Game id, user session and timestamp are read fresh
 * on every call, so each URL reflects the moment it was built.
 */
package com.mimelin.sdk.utils.config;

import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

import java.util.HashMap;
import java.util.Map;

public class TWUrlManager {

    // 侧边栏url
    public static String getSlidebarConfigUrl(){

        // The sidebar menu request carries no token, only routing and the game id.
        Map<String, String> params = new HashMap<String, String>();

        params.put("base_url", "6");
        params.put("extend_url", "api_sidebar/menu2");
        params.put("game_id", AppConfig.getInstance().getGameId());

        String url = HttpProxy.getUrlWithQueryString(SdkConfig.twCommonUrl(), params, null);
        return url;
    }

    // 推送
    public static String getPushInfoUrl() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("base_url", "6");
        params.put("extend_url", "app/push_msg");
        params.put("game_id", AppConfig.getInstance().getGameId());

        // The token is the MD5 of the game id with the key string appended directly, with no
        // separator, so it stays the same for a given game across calls.
        String token = MD5.stringToMd5(AppConfig.getInstance().getGameId()+"YOUR_PUSH_SIGN_KEY");
        params.put("token", token);

        String url = HttpProxy.getUrlWithQueryString(SdkConfig.twCommonUrl(), params, null);
        return url;
    }

    // 礼包列表url
    public static String getCheckGiftUrl(){
        Map<String, String> params = new HashMap<String, String>();
        // Whole Unix seconds, because integer division drops the milliseconds. The same string
        // goes into both the query and the signed text, so the server can recompute the token.
        String timeStamp =  System.currentTimeMillis()/1000 + "";
        String game_id = AppConfig.getInstance().getGameId();
        String authcookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        String user_id =  AccountManager.getInstance().getUserSession().getUserId();
        params.put("base_url", "6");
        params.put("extend_url", "api_sidebar/gamepackslist");
        params.put("game_id", game_id);
        params.put("authcookie", authcookie);
        params.put("user_id", user_id);
        params.put("taohao", "1");
        params.put("timestamp", timeStamp);

        // The signed text has a fixed field order, for example game_id=G&key=K&timestamp=T&uid=U.
        // The user id is labelled uid here, while the query sends it as user_id.
        StringBuilder builder = new StringBuilder();
        builder.append("game_id=");
        builder.append(game_id);
        builder.append("&key=");
        builder.append("YOUR_GIFT_SIGN_KEY");
        builder.append("&timestamp=");
        builder.append(timeStamp);
        builder.append("&uid=");
        builder.append(user_id);

        // Only game id, key, timestamp and user id feed the token. The authcookie and taohao
        // values are sent without being signed.
        String token = MD5.stringToMd5(builder.toString());
        params.put("token",token);

        String url = HttpProxy.getUrlWithQueryString(SdkConfig.twCommonUrl(), params, null);
        return url;

    }

    // 获取消息列表
    public static String getMessageUrl() {
        Map<String, String> params = new HashMap<String, String>();

        String key = "YOUR_MESSAGE_SIGN_KEY";
        String position = "12,310";
        String source = "0";
        String timeStammp = System.currentTimeMillis() / 1000 + "";
        String game_id = AppConfig.getInstance().getGameId();
        String user_id = AccountManager.getInstance().getUserSession().getUserId();

        params.put("base_url", "6");
        params.put("extend_url", "message/api/msglist");
        params.put("position", position);
        params.put("game_id", game_id);
        params.put("user_id", user_id);
        params.put("source", source);
        // The updated value comes from the shared static AppContext.lastUpdated, so the result
        // depends on whatever other code last stored there.
        params.put("updated", AppContext.lastUpdated);
        params.put("timestamp", timeStammp);

        // temp holds only the non-empty values to be signed. An empty field is still sent in
        // params but is left out of the signature.
        Map<String, String> temp = new HashMap<String, String>();

        if (!TextUtils.isEmpty(position)) {
            temp.put("position", position);
        }

        if (!TextUtils.isEmpty(game_id)) {
            temp.put("game_id", game_id);
        }

        if (!TextUtils.isEmpty(user_id)) {
            temp.put("user_id", user_id);
        }

        if (!TextUtils.isEmpty(source)) {
            temp.put("source", source);
        }

        if (!TextUtils.isEmpty(AppContext.lastUpdated)) {
            temp.put("updated", AppContext.lastUpdated);
        }

        // The key is added to the signed map only and never appears in the query.
        temp.put("key", key);

        // key=value pairs in key order joined by '&', then MD5
        String token = CommonUtils2.buildSignedQuery(temp);
        params.put("token", token);
        String url = HttpProxy.getUrlWithQueryString(SdkConfig.twCommonUrl(), params, null);
        return url;
    }

    // 设置已读消息
    public static String getMarkMsgUrl(String message_id, String position_id) {
        Map<String, String> params = new HashMap<String, String>();

        String user_id = AccountManager.getInstance().getUserSession().getUserId();
        String key = "YOUR_MESSAGE_SIGN_KEY";
        String timeStammp = System.currentTimeMillis() / 1000 + "";

        params.put("base_url", "6");
        params.put("extend_url", "message/api/msgread");
        params.put("msg_id", message_id);
        params.put("user_id", user_id);
        params.put("position", position_id);
        params.put("game_id", AppConfig.getInstance().getGameId());
        params.put("timestamp", timeStammp);

        // This follows the same pattern as the message list: non-empty values go into temp for
        // signing, while params sends every value.
        Map<String, String> temp = new HashMap<String, String>();

        if (!TextUtils.isEmpty(message_id)) {
            temp.put("msg_id", message_id);
        }

        if (!TextUtils.isEmpty(user_id)) {
            temp.put("user_id", user_id);
        }

        if (!TextUtils.isEmpty(position_id)) {
            temp.put("position", position_id);
        }

        // Unlike the other fields, the game id is always put into the signed map, even when it is
        // empty.
        temp.put("game_id", AppConfig.getInstance().getGameId());
        temp.put("key", key);

        // key=value pairs in key order joined by '&', then MD5
        String token = CommonUtils2.buildSignedQuery(temp);
        params.put("token", token);

        String url = HttpProxy.getUrlWithQueryString(SdkConfig.twCommonUrl(), params, null);
        return url;

    }

    // 获取礼包url
    public static String getGiftUrl(String giftId, String verifyCode, String s_id) {
        // 仅用于计算签名的参数
        Map<String, String> map = new HashMap<String, String>();
        // map feeds the signature and params becomes the query. Both receive the same timestamp
        // and user id, so the signed values match what is sent.
        Map<String, String> params = new HashMap<String, String>();

        String timestamp = System.currentTimeMillis() / 1000 + "";
        String user_id = AccountManager.getInstance().getUserSession().getUserId();
        String game_id = AppConfig.getInstance().getGameId();
        map.put("card_id", giftId);
        map.put("user_id", user_id);
        map.put("timestamp", timestamp);
        map.put("key", "YOUR_GIFT_SIGN_KEY");

        params.put("base_url", "6");
        params.put("extend_url", "api_sidebar/getpacks");
        params.put("card_id", giftId);
        params.put("game_id", game_id);
        params.put("authcookie", AccountManager.getInstance().getUserSession().getAuthCookie());
        params.put("user_id", user_id);
        params.put("captcha", verifyCode);
        params.put("s_id", s_id);
        params.put("timestamp", timestamp);

        // Only card_id, user_id, timestamp and the key are signed. The game id, authcookie,
        // captcha and s_id travel in the query unsigned.
        String token = GeneraryUsing.generateVoucherSign(map);
        params.put("token", token);

        String url = HttpProxy.getUrlWithQueryString(SdkConfig.twCommonUrl(), params, null);
        return url;
    }

}
