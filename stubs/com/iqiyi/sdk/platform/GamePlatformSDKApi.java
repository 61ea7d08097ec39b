package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;

import org.json.JSONObject;

/**
 * Stand-in for the game-facing API that a game links against (the host hands it in): the calls a
 * game makes on the SDK, as com.mimelin.sdk.controller.OpenController implements them.
 */
public interface GamePlatformSDKApi {

    void addLoginListener(LoginListener loginListener);

    void addPaymentListener(PayListener payListener);

    int initPlatform(Activity activity, String gameCode, GamePlatformInitListener listener);

    int createRole(Context context, String serverId);

    int enterGame(Context context, String serverId);

    void initSliderBar(Activity activity);

    boolean isLogin();

    void logout();

    int ppsAccountCenter(Activity activity);

    int ppsChangeAccount(Activity activity);

    int ppsChangeAccount(Activity activity, String entryFrom);

    int ppsLogin(Activity activity);

    int ppsLogout(Activity activity);

    int ppsPayment(Activity activity, String skuId, String extra, String callbackInfo);

    int ppsPayment(Activity activity, int money, String roleId, String serverId, String cpInfo);

    JSONObject getQIYIInfo();

    void getQIYIInfoAsync(Activity activity, QIYIInfoCallBack callBack);

    void initQQLogin(String qqAppId, String weChatAppId);

    void setMVersion(String mVersion);

    void back2Game(Activity activity);

    void vipInPay(Activity activity);

    void tryPlayEnd(Activity activity);
}
