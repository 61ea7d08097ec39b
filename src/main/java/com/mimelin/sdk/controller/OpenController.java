/*
 * Implements GamePlatformSDKApi as a thin entry layer: each public call forwards to
 * GameController, AccountManager or another singleton, and turns their SdkCallback results into
 * notifications to ListenerManager's login and payment listeners. Two instance flags, isIniting
 * and isChangingAccount, refuse a second init or a second account switch while one is pending. A
 * completed login builds a GameUser and caches the user's profile fields in static strings, which
 * the info JSON builder later formats. notifyCPSuccessLogin then runs follow-up steps, either at
 * once or, if the account manager is not yet initialized, after a "get_game_user_info" event. A
 * successful payment also looks up an award and may open its URL in PPSPushActivity.
 */
package com.mimelin.sdk.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.ListenerManager;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformSDKApi;
import com.iqiyi.sdk.platform.GameUser;
import com.iqiyi.sdk.platform.QIYIInfoCallBack;
import com.mimelin.sdk.gameui.GameStartupAuth;
import com.mimelin.sdk.gameui.PlayTimeLimiter;
import com.mimelin.sdk.gameui.TryPlayController;
import com.mimelin.sdk.polling.PollingHandler;
import com.mimelin.sdk.activity.PPSPushActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.passport.PassportClient;
import com.mimelin.sdk.payment.PaymentChannelManager;
import com.mimelin.sdk.session.SessionInfo;
import com.mimelin.sdk.utils.common.SdkCallback;
import com.mimelin.sdk.utils.config.PaymentManager;
import com.mimelin.sdk.utils.config.SdkConfig;

import rx.functions.Action1;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenController implements GamePlatformSDKApi {
    /**
     * Set for the lifetime of one initPlatform request and cleared by either init callback; while
     * it is true, further initPlatform calls start nothing.
     */
    private boolean isIniting = false;
    /**
     * Shared by both ppsChangeAccount overloads, so a switch started by one overload blocks the
     * other. It is cleared on cancel, on any login result, or on finish.
     */
    private boolean isChangingAccount = false;
    /**
     * Static, so this profile cache is shared by every OpenController and outlives logout until
     * the next login overwrites it. Before any login, type and level are "-1", which the info JSON
     * emits as the number -1.
     */
    private static String type = "-1";
    private static String level = "-1";
    private static String province = "";
    private static String city = "";
    private static String gender = "";
    private static String icon = "";

    public OpenController() {

    }

    public void addLoginListener(LoginListener loginListener) {
        ListenerManager.getInstance().addLoginListener(loginListener);
    }

    public void addPaymentListener(PayListener payListener) {
        ListenerManager.getInstance().addPayListener(payListener);
    }

    /**
     * paramContext is cast to Activity, so any other Context throws ClassCastException; the result
     * is always 0.
     */
    public int createRole(Context paramContext, String paramString) {
        GameController.getInstance().createGameRole((Activity) paramContext, paramString);
        return 0;
    }

    /**
     * Same Activity cast and constant 0 result as createRole.
     */
    public int enterGame(Context paramContext, String paramString) {
        GameController.getInstance().enterGame((Activity) paramContext, paramString);
        return 0;

    }

    /**
     * @return -1000: 正在初始化, 9: 已开始初始化
     */
    public int initPlatform(final Activity activity, String game_code, final GamePlatformInitListener listener) {
        int result = 0;
        if (isIniting) {
            result = -1000;
        } else {
            // Set before initGame, so a callback that fires synchronously inside initGame clears
            // it afterwards instead of being overwritten.
            isIniting = true;
            GameController.getInstance().initGame(activity, game_code, new GameController.GameControllerListener() {

                @Override
                public void onSuccess(Object o) {
                    onInitSuccess((String) o);
                }

                // The unique ID handed to onSuccess is not forwarded; the caller's listener gets a
                // bare onSuccess.
                public void onInitSuccess(String uniqueID) {
                    isIniting = false;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFail(String message) {
                    isIniting = false;
                    if (listener != null) {
                        listener.onFail(message);
                    }
                }
            });
            // The passport client is initialised right after initGame is called, whatever the
            // init's outcome. 9 is returned at once, so the caller learns the result only through
            // the listener.
            PassportClient.getInstance().init(activity);
            result = 9;
        }
        return result;
    }

    public void initSliderBar(Activity paramActivity) {
        GameController.getInstance().showSliderBar(paramActivity);
    }

    public boolean isLogin() {
        return AccountManager.getInstance().isLoginFinished();
    }

    @Override
    public void logout() {
        AccountManager.getInstance().logout();
    }

    /**
     * Does nothing and reports 0.
     */
    public int ppsAccountCenter(Activity paramActivity) {
        return 0;
    }

    /**
     * 切换账号
     *
     * @return -1000: 正在切换中
     */
    public int ppsChangeAccount(Activity activity) {
        int result = 0;
        if (isChangingAccount) {
            result = -1000;
        } else {
            isChangingAccount = true;
            // Passes an empty entry source; the two-argument overload lets the caller supply one.
            GameController.getInstance().changerUserToGame(activity, "", new SdkCallback() {

                @Override
                public void onCancel() {
                    super.onCancel();
                    // A cancel only releases the guard; no listener is told.
                    isChangingAccount = false;
                }

                @Override
                public void onLoginResult(int i, UserInfo userInfo) {
                    super.onLoginResult(i, userInfo);
                    isChangingAccount = false;
                    // Result codes are dispatched as follows: 0 goes to the listeners with no
                    // user, 201 opens ID verification, 203 asks about phone verification, and
                    // every other code is treated as a completed login.
                    if (i == 0) {
                        ListenerManager.getInstance().notifyLoginResult(i, null);
                    } else if (i == 201) {
                        // show id verify fragment
                        GameController.getInstance().toIDVerifyFragment(activity);
                    } else if (i == 203) {
                        // show query dialog
                        GameController.getInstance().phoneVerifyInquiry(activity);
                    } else {
                        // set isPhoneVerifyPassed true
                        AccountManager.getInstance().setPhoneVerifyPassed(true);
                        // Phone verification is marked done and the slide-bar heartbeat starts
                        // before the GameUser is built and the listeners are told.
                        SlideBarController.getInstance().beginHeartBeat(activity);
                        // login success
                        GameUser gameUser = new GameUser();
                        gameUser.uid = userInfo.getUid();
                        // The display name falls back to the account when the user name is null or
                        // empty; the nick name falls back to "", never null.
                        gameUser.name = TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getAccount()
                                : userInfo.getUserName();
                        gameUser.nickName = userInfo.getNickName() == null ? "" : userInfo.getNickName();
                        // Integer.valueOf throws NumberFormatException when the timestamp is not a
                        // decimal int, ending this callback before the listeners are told.
                        gameUser.timestamp = Integer.valueOf(userInfo.getTimestamp());
                        gameUser.sign = userInfo.getSign();
                        gameUser.isAdult = GameController.getInstance().isAdult();
                        // Refreshes the static profile cache before notifying, so a listener that
                        // reads the info JSON on success sees this user's values.
                        getUserPrivateInfo(userInfo);
                        notifyCPSuccessLogin(activity, i, gameUser);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isChangingAccount = false;
                    // onFinish reports code 100 with no user after clearing the guard.
                    ListenerManager.getInstance().notifyLoginResult(100, null);
                }
            });
        }
        return result;
    }


    /**
     * 切换账号
     *
     * @return -1000: 正在切换中
     */
    public int ppsChangeAccount(Activity activity, String entryFrom) {
        int result = 0;
        if (isChangingAccount) {
            result = -1000;
        } else {
            isChangingAccount = true;
            // Unlike the one-argument overload, this path also resets the user type to -1 on a
            // completed login; otherwise the flow is the same.
            GameController.getInstance().changerUserToGame(activity, entryFrom, new SdkCallback() {

                @Override
                public void onCancel() {
                    super.onCancel();
                    isChangingAccount = false;
                }

                @Override
                public void onLoginResult(int i, UserInfo userInfo) {
                    super.onLoginResult(i, userInfo);
                    isChangingAccount = false;
                    if (i == 0) {
                        ListenerManager.getInstance().notifyLoginResult(i, null);
                    } else if (i == 201) {
                        // show id verify fragment
                        GameController.getInstance().toIDVerifyFragment(activity);
                    } else if (i == 203) {
                        // show query dialog
                        GameController.getInstance().phoneVerifyInquiry(activity);
                    } else {
                        // set isPhoneVerifyPassed true
                        AccountManager.getInstance().setUserType(-1);
                        AccountManager.getInstance().setPhoneVerifyPassed(true);
                        SlideBarController.getInstance().beginHeartBeat(activity);
                        // login success
                        GameUser gameUser = new GameUser();
                        gameUser.uid = userInfo.getUid();
                        gameUser.name = TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getAccount()
                                : userInfo.getUserName();
                        gameUser.nickName = userInfo.getNickName() == null ? "" : userInfo.getNickName();
                        gameUser.timestamp = Integer.valueOf(userInfo.getTimestamp());
                        gameUser.sign = userInfo.getSign();
                        gameUser.isAdult = GameController.getInstance().isAdult();
                        getUserPrivateInfo(userInfo);
                        notifyCPSuccessLogin(activity, i, gameUser);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isChangingAccount = false;
                    ListenerManager.getInstance().notifyLoginResult(100, null);
                }
            });
        }
        return result;
    }


    /**
     * 开启登录界面
     *
     * @return 1
     */
    public int ppsLogin(final Activity activity) {
        // No guard flag here: every call starts its own login flow, and 1 is returned immediately.
        GameController.getInstance().loginToGame(activity, new SdkCallback() {

                    @Override
                    public void onCancel() {
                        // A cancelled login notifies no listener.
                        super.onCancel();

                    }

                    @Override
                    public void onLoginResult(int i, UserInfo userInfo) {
                        super.onLoginResult(i, userInfo);
                        if (i == 0) {
                            ListenerManager.getInstance().notifyLoginResult(i, null);
                        } else if (i == 201) {
                            // show id verify fragment
                            GameController.getInstance().toIDVerifyFragment(activity);
                        } else if (i == 203) {
                            // show query dialog
                            GameController.getInstance().phoneVerifyInquiry(activity);
                        } else {
                            // set isPhoneVerifyPassed true
                            AccountManager.getInstance().setUserType(-1);
                            AccountManager.getInstance().setPhoneVerifyPassed(true);
                            SlideBarController.getInstance().beginHeartBeat(activity);
                            // Polling message 5 is queued only if none is pending, so repeated
                            // logins do not stack duplicate polls.
                            if (!PollingHandler.getInstance(activity).hasMessages(5)) {
                                PollingHandler.getInstance(activity).sendEmptyMessage(5);
                            }
                            // The play-time limiter is started in this login path but not in the
                            // account-switch paths.
                            PlayTimeLimiter.getInstance().start();
                            // login success
                            GameUser gameUser = new GameUser();
                            gameUser.uid = userInfo.getUid();
                            gameUser.name = TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getAccount()
                                    : userInfo.getUserName();
                            gameUser.nickName = userInfo.getNickName() == null ? "" : userInfo.getNickName();
                            gameUser.timestamp = Integer.valueOf(userInfo.getTimestamp());
                            gameUser.sign = userInfo.getSign();
                            gameUser.isAdult = GameController.getInstance().isAdult();
                            getUserPrivateInfo(userInfo);
                            notifyCPSuccessLogin(activity, i, gameUser);
                        }
                    }

                }

        );
        return 1;
    }

    /**
     * 登出
     */
    public int ppsLogout(final Activity activity) {
        // Only onFinish acts; a cancelled exit leaves account state and the slide bar unchanged.
        GameController.getInstance().exitGame(activity, new SdkCallback() {

            @Override
            public void onCancel() {
                super.onCancel();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Resets the user type, marks the account manager ready, removes the slide bar
                // from the activity, then reports 101 to login listeners with no user.
                AccountManager.getInstance().setUserType(-1);
                AccountManager.getInstance().setReady(true);
                GameController.getInstance().destorySlidebar(activity);
                ListenerManager.getInstance().notifyLoginResult(101, null);
            }
        });
        return 0;
    }

    public int ppsPayment(final Activity activity, String skuId, String extra,
                          String callbackInfo) {
        // Channel 0 is passed here; the overload below takes the channel from the caller.
        GameController.getInstance().paymentToGame(activity, 0, extra, skuId, callbackInfo,
                new SdkCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        // A cancelled payment is reported to pay listeners as 101.
                        ListenerManager.getInstance().notifyPayResult(101);
                    }

                    @Override
                    public void onPayResult(int resultCode, int awardId) {
                        super.onPayResult(resultCode, awardId);
                        // Every result code reaches the listeners first; only code 2 goes on to
                        // record the channel and look up an award.
                        ListenerManager.getInstance().notifyPayResult(resultCode);
                        if (resultCode == 2) {
                            // Records PaymentManager.paymentSuccessChannelType, a static value
                            // rather than anything passed to this call.
                            PaymentChannelManager.getInstance().updateUseHistory(activity, PaymentManager.paymentSuccessChannelType);
                            SlideBarController.getInstance().getAwardInfo(activity, awardId,
                                    new SlideBarController.SliderBarControllerListener() {

                                        @Override
                                        public void onSuccess(Object o) {
                                            openAwardUrl((JSONObject) o);
                                        }

                                        // A failed award lookup is dropped; the payment result has
                                        // already been reported.
                                        @Override
                                        public void onFailed(String message) {

                                        }

                                        public void openAwardUrl(JSONObject result) {
                                            try {
                                                // If status, data or url is missing or has the wrong
                                                // type, a JSONException is printed and nothing
                                                // opens; a status other than 1 also opens nothing.
                                                int status = result.getInt("status");
                                                if (status == 1) {
                                                    JSONObject data = result.getJSONObject("data");
                                                    String url = data.getString("url");

                                                    Intent intent = new Intent();
                                                    // The component is pinned to the package
                                                    // "com.mimelin.sdk". In a host app with any other
                                                    // package name, startActivity throws
                                                    // ActivityNotFoundException.
                                                    ComponentName componentName = new ComponentName("com.mimelin.sdk",
                                                            PPSPushActivity.class.getName());
                                                    intent.setComponent(componentName);
                                                    // type 1 and the award url are the extras handed to
                                                    // PPSPushActivity.
                                                    intent.putExtra("type", 1);
                                                    intent.putExtra("url", url);
                                                    activity.startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        }
                    }
                });

        return 0;

    }

    public int ppsPayment(final Activity activity, int channelId, String skuId, String extra,
                          String callbackInfo) {
        // Same flow as the overload above, except that the caller's channelId is forwarded.
        GameController.getInstance().paymentToGame(activity, channelId, extra, skuId, callbackInfo,
                new SdkCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        ListenerManager.getInstance().notifyPayResult(101);
                    }

                    @Override
                    public void onPayResult(int resultCode, int awardId) {
                        super.onPayResult(resultCode, awardId);
                        ListenerManager.getInstance().notifyPayResult(resultCode);
                        if (resultCode == 2) {
                            PaymentChannelManager.getInstance().updateUseHistory(activity, PaymentManager.paymentSuccessChannelType);
                            SlideBarController.getInstance().getAwardInfo(activity, awardId,
                                    new SlideBarController.SliderBarControllerListener() {

                                        @Override
                                        public void onSuccess(Object o) {
                                            openAwardUrl((JSONObject) o);
                                        }

                                        @Override
                                        public void onFailed(String message) {

                                        }

                                        public void openAwardUrl(JSONObject result) {
                                            try {
                                                int status = result.getInt("status");
                                                if (status == 1) {
                                                    JSONObject data = result.getJSONObject("data");
                                                    String url = data.getString("url");

                                                    Intent intent = new Intent();
                                                    ComponentName componentName = new ComponentName("com.mimelin.sdk",
                                                            PPSPushActivity.class.getName());
                                                    intent.setComponent(componentName);
                                                    intent.putExtra("type", 1);
                                                    intent.putExtra("url", url);
                                                    activity.startActivity(intent);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        }
                    }
                });
        return 0;
    }

    /**
     * Builds the JSON text from the static profile cache. For example, after a login with type
     * "2", level null, city "X" and the other fields null, the text is
     * {"type":2,"level":0,"province":"","city":"X","gender":"","icon":""}. If the text does not
     * parse, the exception is printed and null is returned.
     */
    public JSONObject getQIYIInfo() {
        // type and level are spliced in as numbers; the texts are quoted.
        String info = "{" +
                "\"type\":" + type + "," +
                "\"level\":" + level + "," +
                "\"province\":\"" + province + "\"," +
                "\"city\":\"" + city + "\"," +
                "\"gender\":\"" + gender + "\"," +
                "\"icon\":\"" + icon + "\"" +
                "}";
        JSONObject result = null;
        try {
            result = new JSONObject(info);
        } catch (JSONException ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    public void initQQLogin(String authCookie, String uid) {
        // Written to static SessionInfo fields, overwriting any earlier values for the whole
        // process.
        SessionInfo.authCookie = authCookie;
        SessionInfo.uid = uid;
    }

    public void setMVersion(String mVersion) {
        // Written to a static config field, so it applies process-wide.
        SdkConfig.version = mVersion;
    }

    public void back2Game(Activity activity) {
        GameStartupAuth.getInstance().checkLaunchAuth(activity);
    }

    public void getQIYIInfoAsync(Activity activity, QIYIInfoCallBack callBack) {
        // With a null callback no request is made.
        if (callBack != null) {
            GameController.getInstance().getGameUserVIPInfo(activity, callBack);
        }
    }

    @Override
    public void vipInPay(Activity activity) {
        GameController.getInstance().showVipInPayDialog(activity);
    }

    /**
     * Listeners hear of the login first. The follow-up steps then run in this order: status
     * report, user-info fetch, guest bind prompt, launch authorization. They run right away when
     * the account manager is initialized, or else once a "get_game_user_info" event arrives.
     */
    private void notifyCPSuccessLogin(final Activity activity, int resultCode, GameUser user) {
        SdkLog.logDone("通知CP登录成功");
        ListenerManager.getInstance().notifyLoginResult(resultCode, user);
        if (AccountManager.getInstance().isInitialized()) {
            GameActionController.getInstance().reportUserStatus(activity);
            com.mimelin.account.SessionInfo.getInstance().fetchUserInfo(null);
            promptBindIfGuest(activity);
            GameStartupAuth.getInstance().authorizeLaunch(activity,
                    GameStartupAuth.getInstance().startupCode);
        } else {
            // A fresh RxManager is made per call; unsubscribing inside the handler makes the
            // follow-up run for the first event only.
            final RxManager rxManager = new RxManager();

            // wait for the game user info before continuing
            rxManager.subscribe("get_game_user_info", new Action1<String>() {
                @Override
                public void call(String s) {
                    GameActionController.getInstance().reportUserStatus(activity);
                    com.mimelin.account.SessionInfo.getInstance().fetchUserInfo(null);
                    promptBindIfGuest(activity);
                    GameStartupAuth.getInstance().authorizeLaunch(activity,
                            GameStartupAuth.getInstance().startupCode);
                    rxManager.unsubscribe();
                }
            });

        }
    }

    /**
     * A guest account without a phone is asked to bind one (PPSUserActivity type 16); the phone is
     * read from the session now, for the phone verification after sign-in may have bound one.
     */
    private void promptBindIfGuest(Activity activity) {
        if (AccountManager.getInstance().isLoggedIn()
                && TextUtils.isEmpty(AccountManager.getInstance().getUserSession().getPhone())) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
            intent.putExtra("type", PPSUserActivity.GUEST);
            activity.startActivity(intent);
        }
    }

    private void getUserPrivateInfo(UserInfo userInfo) {
        // A null type or level becomes "0" and other null fields become "", so a missing value
        // never appears in the info JSON as the text null.
        type = userInfo.getType() == null ? "0" : userInfo.getType();
        level = userInfo.getLevel() == null ? "0" : userInfo.getLevel();
        province = userInfo.getProvince() == null ? "" : userInfo.getProvince();
        city = userInfo.getCity() == null ? "" : userInfo.getCity();
        gender = userInfo.getGender() == null ? "" : userInfo.getGender();
        icon = userInfo.getIcon() == null ? "" : userInfo.getIcon();

    }

    /**
     * Builds a two-field JSON: is_game_vip is spliced raw from the session's getGameVip, and
     * is_guest is "1" when isPhoneVerified is true, else "0". If parsing fails, the exception is
     * printed and null is returned.
     */
    private JSONObject getQIYIInfoJSON() {
        String isGuest = AccountManager.getInstance().isPhoneVerified() ? "1" : "0";
        String info = "{" +
                "\"is_game_vip\":" + com.mimelin.account.SessionInfo.getInstance().getGameVip() + "," +
                "\"is_guest\":" + isGuest +
                "}";
        JSONObject result = null;
        try {
            result = new JSONObject(info);
        } catch (JSONException ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    public void tryPlayEnd(Activity activity) {
        // Hands the activity to the try-play controller, which saves the end of the trial.
        TryPlayController.getInstance().saveTryPlayEnd(activity);
    }
}
