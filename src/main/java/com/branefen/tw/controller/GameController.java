/*
 * Front-end controller that a game calls to set up the SDK and to open login, account-switch,
 * payment and plugin-update screens. initGame must run first: it writes global Config and
 * GameInfoModel values, derives the channel id, and sets the init flag that login, account switch
 * and most payment entry points check before doing anything. Each of those entry points stores the
 * caller's callback in ConfigManager and then starts a plugin activity through GamePluginManager,
 * passing its arguments as Bundle extras keyed by an int "type". Shared state lives in static
 * singletons (GameInfoModel, UserController, Config, PaymentManager) and in the GameController
 * singleton's sidebar fields.
 */
package com.branefen.tw.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.branefen.tw.activity.GooglePlayActivity;
import com.branefen.tw.activity.MolPayActivity;
import com.branefen.tw.activity.PaymentActivity;
import com.branefen.tw.activity.PluginUpdateActivity;
import com.branefen.tw.activity.UserActivity;
import com.branefen.tw.fragment.ThirdLoginFragment;
import com.branefen.tw.payment.PaymentController;
import com.branefen.tw.payment.TWPaymentChannelManager;
import com.branefen.tw.payment.google.billing.MimeLinGoogleBilling;
import com.branefen.tw.widget.GameActivityLifeListener;
import com.branefen.tw.widget.GameUpdatePluginDialog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.iqiyi.gamesdk.purchase.listener.PaymentControllerListener;
import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;
import com.iqiyi.gamesdk.retrofit.BaseSubscriber;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.retrofit.RetrofitClient;
import com.iqiyi.gamesdk.statistics.ActionModel;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.user.UserModel;
import com.iqiyi.gamesdk.utils.file.ApkImageManager;
import com.iqiyi.gamesdk.utils.file.SharedPreferencesHelper;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.openudid.DataVerification;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.sdk.utils.config.Config;
import com.mimelin.sdk.utils.config.ConfigManager;
import com.mimelin.sdk.utils.config.PPSSDKCallbackListener;
import com.mimelin.sdk.utils.config.PaymentManager;
import com.mimelin.sdk.utils.config.TWUrlManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is held on the instance returned by getInstance, so callers that want the sidebar
 * flag and URLs must read them from that same object.
 */
public class GameController {
    /**
     * Registered with the Application in initGame and removed in unRegistGameActivityLifeListener;
     * it stays null on devices below API 14, which makes unregistering a no-op there.
     */
    GameActivityLifeListener mGameActivityLifeListener;

    /**
     * Lazily filled by getInstance; every later getInstance call returns this same object.
     */
    private static GameController gameController;

    public GameController() {
    }

    public static GameController getInstance() {
        if (gameController == null) {
            gameController = new GameController();
        }
        return gameController;
    }
    /**
     * Reset to false by initGame and set to true only by showSliderBar when the server reports
     * is_sidebar "1".
     */
    public boolean isOpenSidebar = false;
    /**
     * Stays "" unless showSliderBar reads bbs_url from a successful response whose is_sidebar is
     * "1".
     */
    public String fansBBSUrl = "";
    /**
     * Filled from h5_kefu_url under the same condition as fansBBSUrl; otherwise it keeps its
     * earlier value.
     */
    public String kefuUrl = "";
    /**
     * 初始化sdk
     *
     * @param activity 游戏的Activity
     * @param gameid   游戏id
     */
    public void initGame(final Activity activity, String gameid,boolean isGooglePay,
                         final GameControllerListener<String> listener) {

        //保存当前Activity供插件更新对话框使用
        GameUpdatePluginDialog.instance = activity;

        // Fires before gameid is validated, so the request goes out even when init then fails; its
        // result is ignored.
        connectTW();

        // An empty or null gameid reports failure through the listener and leaves Config.isInitSDK
        // unchanged, so later calls keep treating the SDK as not initialised.
        if (TextUtils.isEmpty(gameid)) {
            GameLog.log_i("game is error");
            if (listener != null) {
                listener.onFail("game is error");
            }
            return;
        }

        // These Config values are process-wide statics read by other SDK code, so they are
        // overwritten on every initGame call.
        Config.iQiyiAgentType = "74";
        Config.ptid = "02023081010010000000";
        Config.iQiyiLangType = "zh_TW";
        Config.iQiyiAreaCode = "886";

        Config.iQiyiPayBaseUrl = Config.KIYUTW ;
        Config.iQiyiCheckUrl = Config.CheckUrlTW;
        Config.iQiyiAuthCookieCryptType =  "DES" ;
        Config.iQiyiMsgPositionId =  "12";

        // readChannelId returns "" only when the asset file cannot be read, which is the case this
        // check turns into a failure.
        String gameChannel = readChannelId(activity);
        if (TextUtils.isEmpty(gameChannel)) {
            GameLog.log_i("channel is error");
            if (listener != null) {
                listener.onFail("channel is error");
            }
            return;
        }
        GameInfoModel gameInfo = GameInfoModel.getInstance();
        gameInfo.setGameId(gameid);
        gameInfo.setChannel(gameChannel);
        // The same derived channel string is stored both as channel and as SOURCE.
        gameInfo.setSOURCE(gameChannel);

        //重置用户登录状态
        UserController userController = UserController.getInstance();
        // Clearing the login flags before setting the init flag means a re-init always starts from
        // a logged-out state.
        userController.isUserLogin = false;
        userController.setNeedPB(false);
        // This is the flag that loginToGame, changerUserToGame, paymentToGame, googlePlay,
        // myCardPay and molPay test first; without it they only log or return silently.
        Config.setInitSDK(true);

        //初始化图片缓存
        ApkImageManager.getInstance(activity);
        if (isGooglePay) {
            // Billing is prepared only when the game asks for it; googlePlay itself does not check
            // this flag.
            MimeLinGoogleBilling.getIntence().googlePlayInit(activity);
        }
        if (listener != null) {
            // Success is reported before the sidebar flag is reset and before the lifecycle
            // listener is registered, so a callback that reads isOpenSidebar sees the previous
            // value.
            listener.onSuccess("init success");
        }
        isOpenSidebar = false;
        // registerActivityLifecycleCallbacks exists only from API 14, hence the version guard; the
        // listener is built with the game activity's class name.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            mGameActivityLifeListener = new GameActivityLifeListener(activity.getClass().getName());
            activity.getApplication().registerActivityLifecycleCallbacks(mGameActivityLifeListener);
        }
    }

    /**
     * The lint suppression relies on the runtime version check inside the method.
     */
    @SuppressLint("NewApi")
    public void unRegistGameActivityLifeListener(Activity activity){
        // Does nothing if initGame never registered a listener, for example on a device below API
        // 14.
        if(mGameActivityLifeListener!=null && Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            activity.getApplication().unregisterActivityLifecycleCallbacks(mGameActivityLifeListener);
        }
    }


    /**
     * 获取游戏信息
     */


    public GameInfoModel getGameInfo() {
        // Returns the shared model that initGame, createGameRole, enterGame and molPay write into.
        return GameInfoModel.getInstance();
    }

    /**
     * 开始游戏
     *
     * @param activity
     */

    public void startGame(Activity activity) {
        //统计游戏记录
        ActionModel actionModel = ActionModel.getInstance(activity);
        // Only records a statistics event; no screen is opened.
        actionModel.startGame();
    }

    /**
     * 登录游戏
     *
     * @param activity 游戏的Activity
     */

    public void loginToGame(final Activity activity, final PPSSDKCallbackListener listener) {
        // When the SDK is not initialised, this method only logs, and the listener is neither
        // stored nor called.
        GameLog.log_i("init " + Config.isInitSDK());
        if (Config.isInitSDK()) {
            GameLog.log_i("open login");
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                // The activity is handed to ThirdLoginFragment only on API 24 and above.
                ThirdLoginFragment.mContext = activity;
            }

            UserController userController = UserController.getInstance();
            // The last user name and auth cookie are read on the calling thread; userLogin later
            // decides between auto login and the login screen from them.
            final String lastUserName = userController.getUserName(activity);
            final String lastUserAuthcookie = userController.getAuthCookie(activity);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is stored on the UI thread just before the login screen or auto
                    // login starts, replacing any callback from an earlier call.
                    ConfigManager.setListener(listener);
                    userLogin(activity, lastUserName, lastUserAuthcookie);
                }
            });
        } else {
            GameLog.log_e("init failed");
        }
    }


    /**
     * 切换帐号
     *
     * @param activity 游戏的Activity
     */

    public void changerUserToGame(final Activity activity, final PPSSDKCallbackListener listener) {
        // Nothing happens unless the SDK is initialised and a user is logged in; in every other
        // case no callback is stored and no screen opens.
        if (Config.isInitSDK()) {
            GameLog.log_i("change account");
            if (UserController.getInstance().isLogin()) {
                ConfigManager.setListener(listener);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //用户注销
                        UserController.getInstance().logout();
                        GamePluginManager pluginManager = GamePluginManager.getInstance(activity);
                        GameIntent dlIntent = new GameIntent("com.mimelin.sdk", UserActivity.class);
                        Bundle bundle = new Bundle();
                        // Type 1 asks UserActivity for the account-switch flow, whereas userLogin
                        // uses 10 and 6.
                        bundle.putInt("type", 1);
                        dlIntent.putExtras(bundle);
                        pluginManager.startPluginActivity(activity, dlIntent);
                    }
                });
                return;
            }
        }
    }


    /**
     * 创建角色
     *
     * @param activity 游戏的Activity
     */

    public void createGameRole(Activity activity, String serverId) {

        // An empty serverId shows a toast and returns before any server id is stored or any
        // statistics are sent.
        if (TextUtils.isEmpty(serverId)) {
            Toast.makeText(activity, "serverid is error", Toast.LENGTH_LONG).show();
            return;
        }
        //区分开发服务器id
		try {
            // An exception from the dev check or from TWverifyServerId is caught below, where the
            // raw serverId becomes the server id.
            if (ConfigManager.verifyServerIdIsDev(activity)) {
                // In the dev case the regular server id is cleared and the verified id goes into
                // DEV_SERVER_ID; the other branch does the reverse, so exactly one of the two
                // holds the verified id.
                GameInfoModel.getInstance().setServerId("");
                GameInfoModel.getInstance().setDEV_SERVER_ID(DataVerification.TWverifyServerId(serverId));
            } else {
                GameInfoModel.getInstance().setServerId(DataVerification.TWverifyServerId(serverId));
                GameInfoModel.getInstance().setDEV_SERVER_ID("");
            }
		} catch (Exception e) {
            // Only serverId is set here; DEV_SERVER_ID keeps whatever an earlier call left in it.
            GameInfoModel.getInstance().setServerId(serverId);
		}
        //统计创建角色信息
        ActionModel actionModel = ActionModel.getInstance(activity);
        // Guest and registered users are reported through separate activation events.
        if (UserController.getInstance().isGuest()) {
            actionModel.activateByGuestToGame();
        } else {
            actionModel.activateToGame();
        }
    }

    /**
     * 进入游戏
     *
     * @param activity 游戏的Activity
     */

    public void enterGame(Activity activity, String serverId) {
        // Same guard as createGameRole: an empty serverId shows a toast and stops, so no enter
        // event is sent.
        if (TextUtils.isEmpty(serverId)) {
            Toast.makeText(activity, "serverid is error", Toast.LENGTH_LONG).show();
            return;
        }
        //区分开发服务器id
        try {
            if (ConfigManager.verifyServerIdIsDev(activity)) {
                GameInfoModel.getInstance().setServerId("");
                GameInfoModel.getInstance().setDEV_SERVER_ID(DataVerification.TWverifyServerId(serverId));
            } else {
                GameInfoModel.getInstance().setServerId(DataVerification.TWverifyServerId(serverId));

                GameInfoModel.getInstance().setDEV_SERVER_ID("");
            }
        } catch (Exception e) {
            // As in createGameRole, the raw serverId stands where the check failed.
            GameInfoModel.getInstance().setServerId(serverId);
        }
        //统计进入游戏
        ActionModel actionModel = ActionModel.getInstance(activity);
        // The enter event is split by guest status, in the same way as role creation.
        if (UserController.getInstance().isGuest()) {
            actionModel.enterByGuestToGame();
        } else {
            actionModel.enterToGame();
        }
    }


    /**
     * 充值接口，打开充值界面
     *
     * @param activity         游戏的Activity
     * @param money            充值金额
     * @param roleId           角色Id
     * @param serverId         服务器Id
     * @param customParameter  开发者自定义参数
     * @param listener         充值成功或失败的回调处理
     */
    public void paymentToGame(final Activity activity, final int money,
                              final String serverId, final String roleId, final String customParameter,
                              final PPSSDKCallbackListener listener) {
        // This is the only payment entry point that checks serverId before the init flag.
        if (TextUtils.isEmpty(serverId)) {
            Toast.makeText(activity, "serverId\u7684\u683c\u5f0f\u4e0d\u5bf9", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Config.isInitSDK()) {
            GameLog.log_i("payment");
            // The callback is stored even when the user is not logged in and the screen is never
            // opened.
            ConfigManager.setListener(listener);
            //检测用户是否登录
            if (!UserController.getInstance().isLogin()) {
                Toast.makeText(activity, "\u5145\u503c\u524d\u8acb\u5148\u767b\u9304", Toast.LENGTH_SHORT)
                        .show();
                //用户没登录先不初始化充值界面
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GamePluginManager pluginManager = GamePluginManager.getInstance(activity);
                        GameIntent dlIntent = new GameIntent(
                                "com.mimelin.sdk", PaymentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("money", money);
                        bundle.putString("customParameter", customParameter);
                        bundle.putString("roleId", roleId);
                        bundle.putString("serverId", serverId);
                        // Marks this launch of PaymentActivity as coming from this entry point;
                        // the Bundle keys must match what PaymentActivity reads.
                        bundle.putBoolean("isLeavePlatform", true);
                        dlIntent.putExtras(bundle);
                        pluginManager.startPluginActivity(activity,
                                dlIntent);
                    }
                });
            }
        } else {
            // Without init this only logs a warning; the listener is neither stored nor called.
            GameLog.log_w("init failed (payment)");
        }
    }


    //google支付
    public void googlePlay(final Activity activity, final String sku,
                           final int money, final String roleId, final String serverId,
                           final String userData, final PPSSDKCallbackListener listener) {
        if (Config.isInitSDK()) {
            ConfigManager.setListener(listener);
            //检测用户是否登录
            if (!UserController.getInstance().isLogin()) {
                Toast.makeText(activity, "\u5145\u503c\u524d\u8acb\u5148\u767b\u9304", Toast.LENGTH_SHORT)
                        .show();
                //用户没登录先不初始化充值界面
            } else {

                // The Thread object is used only as a Runnable, so run executes on the UI thread
                // and no new thread is started.
                activity.runOnUiThread(new Thread() {
                    public void run() {
                        //插件的传参方式
                        GamePluginManager pluginManager = GamePluginManager.getInstance(activity);
                        GameIntent dlIntent = new GameIntent("com.mimelin.sdk",
                                GooglePlayActivity.class);
                        Bundle bundle = new Bundle();
                        // Type 2 selects the purchase flow in GooglePlayActivity; the value of
                        // userData travels under the key customParameter.
                        bundle.putInt("type", 2);
                        bundle.putString("sku", sku);
                        bundle.putInt("money", money);
                        bundle.putString("customParameter", userData);
                        bundle.putString("serverId", serverId);
                        bundle.putString("roleId", roleId);
                        dlIntent.putExtras(bundle);
                        pluginManager.startPluginActivity(activity, dlIntent);
                    }
                });
            }
        }
    }


    //mycard充值
    public void myCardPay(final Activity activity, final String devInfo, final String server_id,
                          final String roleId, final int money, final PPSSDKCallbackListener listener) {

        // As with googlePlay, the method returns silently when the SDK is not initialised.
        if (Config.isInitSDK()) {
            ConfigManager.setListener(listener);
            //检测用户是否登录
            if (!UserController.getInstance().isLogin()) {
                Toast.makeText(activity, "\u5145\u503c\u524d\u8acb\u5148\u767b\u9304", Toast.LENGTH_SHORT)
                        .show();
                //用户没登录先不初始化充值界面
            } else {

                activity.runOnUiThread(new Thread() {
                    public void run() {
                        //插件的传参方式
                        GamePluginManager pluginManager = GamePluginManager.getInstance(activity);
                        // The same activity class as googlePlay is launched; type 3 and the
                        // devInfo extra tell the two flows apart.
                        GameIntent dlIntent = new GameIntent("com.mimelin.sdk",
                                GooglePlayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        bundle.putString("devInfo", devInfo);
                        bundle.putInt("money", money);
                        bundle.putString("serverId", server_id);
                        bundle.putString("roleId", roleId);
                        dlIntent.putExtras(bundle);
                        pluginManager.startPluginActivity(activity, dlIntent);
                    }
                });
            }
        }
    }

    //Mol充值
    public void molPay(final Activity activity, final String devInfo, final String server_id, final String roleId, final int money , String currency_code, final PPSSDKCallbackListener listener) {

        // Unlike the other payment methods, this one queries the channel list and builds the
        // payment URL here before any screen opens.
        if (Config.isInitSDK()) {
            ConfigManager.setListener(listener);
            //检测用户是否登录
            if (!UserController.getInstance().isLogin()) {
                Toast.makeText(activity, "\u5145\u503c\u524d\u8acb\u5148\u767b\u9304", Toast.LENGTH_SHORT)
                        .show();
                //用户没登录先不初始化充值界面
            } else {
                // Any exception from the server id checks is swallowed, so roleId may be set while
                // the server ids keep earlier values.
                try {
                    GameInfoModel.getInstance().setRoleId(roleId);
                    //区分开发服务器id
                    if (ConfigManager.verifyServerIdIsDev(activity)) {
                        GameInfoModel.getInstance().setServerId("");
                        GameInfoModel.getInstance().setDEV_SERVER_ID(DataVerification.TWverifyServerId(server_id));
                    } else {
                        GameInfoModel.getInstance().setServerId(DataVerification.TWverifyServerId(server_id));
                        GameInfoModel.getInstance().setDEV_SERVER_ID("");
                    }
                } catch (Exception e) {
                }
                // The channel list is fetched by the game id stored in initGame; every outcome
                // from here on is reported only by toast or by opening a screen, never through the
                // listener.
                TWPaymentChannelManager.getInstance().getPaymentList(activity, GameInfoModel.getInstance().getGameId(), new PaymentControllerListener<Payment>() {
                    @Override
                    public void onSuccess(Payment payment) {
                        if (payment != null) {
                            if (payment.getChannelList() == null) {
                                // A response without a channel list stops the flow after a toast.
                                GeneraryUsing.showToast(activity, "\u8acb\u958b\u901a\u652f\u4ed8\u6e20\u9053");
                            } else {
                                //保存充值金额限制
                                PaymentManager.PAYMENT_MIN_MONEY = payment.getMoneyMin();
                                PaymentManager.PAYMENT_MAX_MONEY = payment.getMoneyMax();
                                PaymentManager.PAYMENT_DEFAULT_MONEY = payment.getMoneyDefault();
                                //是否小于最小金额
                                if (money < Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY)) {
                                    String sAgeFormat = "\u63d0\u793a:\u5132\u503c\u7684\u6700\u5c0f\u91d1\u984d\u70ba%1$d";
                                    String sFinal = String.format(sAgeFormat, Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY));
                                    GeneraryUsing.showToast(activity, sFinal);
                                }
                                //是否大于最大金额
                                else if (money > Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY)) {
                                    String sAgeFormat = "\u63d0\u793a:\u5132\u503c\u7684\u6700\u5927\u91d1\u984d\u70ba%1$d";
                                    String sFinal = String.format(sAgeFormat, Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY));
                                    GeneraryUsing.showToast(activity, sFinal);
                                }
                                //查找MOL支付渠道
                                else {
                                    // Each channel whose type equals "MOL" gets its own URL and
                                    // its own MolPayActivity launch; if none matches, nothing
                                    // opens.
                                    for (PayChannel payChannels : payment.getChannelList()) {
                                        if (payChannels.getChannelType().equals("MOL")) {
                                            // The currency code and devInfo reach the payment flow
                                            // only through this URL, which MolPayActivity receives
                                            // as loadUrl.
                                            String loadUrl = PaymentController.getInstance().getTWPaymentUrl(activity, payChannels.getChannelId(), payChannels.getChannelName(), UserModel.getInstance().getUserId(),payChannels.getChannelType(), payChannels.getBank_code(), money,currency_code,devInfo );
                                            // 调到mol支付界面
                                            GamePluginManager pluginManager = GamePluginManager.getInstance(activity);
                                            GameIntent dlIntent = new GameIntent("com.mimelin.sdk",
                                                    MolPayActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("money", money);
                                            bundle.putString("loadUrl", loadUrl);
                                            dlIntent.putExtras(bundle);
                                            pluginManager.startPluginActivity(activity, dlIntent);
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // A failed channel query is ignored: no toast is shown and the stored listener
                    // is not called.
                    @Override
                    public void onFail(String string) {

                    }
                });




                }
            }
        }


    /**
     * 退出游戏，在游戏退出按钮中调用
     *
     * @param activity 游戏的Activity
     * @param listener 游戏退出时的回调处理
     */

    public void exitGame(Activity activity, PPSSDKCallbackListener listener) {
        // Only forwards to listener.logout; nothing is released here, and destorySlidebar is a
        // separate call.
        if (listener != null) {
            listener.logout();
        }
    }


    /**
     * Callback used by initGame, which passes "init success" to onSuccess or an error text to
     * onFail.
     */
    public interface GameControllerListener<T> {

        void onSuccess(T t);

        void onFail(String string);

    }


    public void showSliderBar(final Activity activity){
        // The config URL comes from TWUrlManager; both the network result and the cached "MENU2"
        // preference decide whether the sidebar is shown.
        String url = TWUrlManager.getSlidebarConfigUrl();
        HttpProxy.get(activity, url, null, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {

                if (obj != null) {
                    try {
                        // getJSONObject and getString throw JSONException when a key is missing;
                        // that exception leads to the catch below, which falls back to the cached
                        // flag.
                        JSONObject game_info = obj.getJSONObject("game_info");
                        if (game_info != null) {
                            String is_sidebar = game_info.getString("is_sidebar");
                            // The flag is cached before it is acted on, so the onFail branch and
                            // the catch branch can reuse it offline.
                            SharedPreferencesHelper.getInstance(activity, "MENU2").putStringValue("is_sidebar", is_sidebar);
                            if (!TextUtils.isEmpty(is_sidebar)) {
                                if ("1".equals(is_sidebar)) {
                                    GameController.this.isOpenSidebar = true ;
                                    // The sidebar is initialised before bbs_url and h5_kefu_url
                                    // are read, so a missing URL key still leaves the sidebar set
                                    // up and isOpenSidebar true.
                                    SlideBarController.getInstance().initSliderBar(activity,null);
                                    GameController.this.fansBBSUrl = game_info.getString("bbs_url") ;
                                    GameController.this.kefuUrl = game_info.getString("h5_kefu_url") ;

                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The fallback reads the cached flag, which may be the value just written
                        // above when only a later key was missing.
                        String is_sidebar = SharedPreferencesHelper.getInstance(activity, "MENU2").getStringValue("is_sidebar");
                        if (!TextUtils.isEmpty(is_sidebar)) {
                            if ("1".equals(is_sidebar)) {
                                SlideBarController.getInstance().initSliderBar(activity,null);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // When the request fails, only the cached flag is used; isOpenSidebar and the URL
                // fields are left unchanged.
                String is_sidebar = SharedPreferencesHelper.getInstance(activity, "MENU2").getStringValue("is_sidebar");
                if (!TextUtils.isEmpty(is_sidebar)) {
                    if ("1".equals(is_sidebar)) {
                        SlideBarController.getInstance().initSliderBar(activity,null);
                    }
                }
            }
        });
    }
    public void destorySlidebar(Activity activity){
        SlideBarController.getInstance().destorySliderBar(activity);
		// Unregisters the lifecycle listener held by the singleton, which is a different object if
		// this method is called on a separately constructed GameController.
		getInstance().unRegistGameActivityLifeListener(activity);
    }

    /***
     * 获取渠道号
     *
     * @param context
     * @return
     */
    private String readChannelId(Context context) {
        // Channel id from the asset file, merged with the id saved in SharedPreferences and
        // written back.
        String pa = "";
        try {
            InputStream in = context.getAssets().open(
                    "zConfig/pps_packetid.properties");
            Properties properties = new Properties();
            properties.load(in);
            // A missing qudaoId key yields "pps_test" rather than an empty string.
            pa = properties.getProperty("qudaoId", "pps_test");
            in.close();
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("channel", 0);
            String temp = sharedPreferences.getString("channel_id", null);
            if(!TextUtils.isEmpty(temp)) {
                // When the stored list already starts with the asset id it is reused as is: asset
                // "A" with stored "A,B" returns "A,B" and writes nothing.
                if(TextUtils.equals(pa, temp.split(",")[0])) {
                    pa = temp;
                }else {
                    // Otherwise the asset id is put in front and saved: asset "A" with stored
                    // "B,C" gives and saves "A,B,C", so the next run takes the branch above.
                    pa = pa + ","+temp;
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("channel_id", pa);
                    edit.commit();
                }
            }else {
                // On first run the stored value is empty, so only the asset id is saved.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("channel_id", pa);
                edit.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset returns "", which makes initGame fail with "channel is error".
            return "";
        }
        return pa;
    }

    /**
     * 用户登录的功能是需要在游戏初始化之后调用才有效
     *
     * @param activity       当前界面
     * @param lastUserName   上次登录的用户名
     * @param lastUserAuthCookie 上次登录的authcookie
     */
    public void userLogin(final Activity activity, String lastUserName,
                          String lastUserAuthCookie) {
        final GamePluginManager pluginManager = GamePluginManager.getInstance(activity);
        // If either credential is null both are dropped, so a name without a cookie, or the
        // reverse, opens the normal login screen.
        if (lastUserName == null || lastUserAuthCookie == null) {
            lastUserName = null;
            lastUserAuthCookie = null;
        }
        if (TextUtils.isEmpty(lastUserName) || TextUtils.isEmpty(lastUserAuthCookie)) {


            GameIntent dlIntent = new GameIntent("com.mimelin.sdk",
                    UserActivity.class);
            Bundle bundle = new Bundle();
            // Type 10 opens the normal login screen, with no credentials passed.
            bundle.putInt("type", 10);
            dlIntent.putExtras(bundle);
            pluginManager.startPluginActivity(activity, dlIntent);

        } else {
            int loginType = 1;
            int type_authCookie = 1;
            //使用上次登录的authCookie自动登录
                loginType = UserController.getInstance()
                        .getType(activity);

			type_authCookie = loginType;


            GameIntent dlIntent = new GameIntent("com.mimelin.sdk",
                    UserActivity.class);
            Bundle bundle = new Bundle();
            // Type 6 with autoType 11 asks UserActivity to log in automatically with the saved
            // name and auth cookie.
            bundle.putInt("type", 6);
            bundle.putInt("autoType", 11);
            bundle.putInt("loginType", loginType);
            bundle.putString("userName", lastUserName);
            bundle.putString("authCookie", lastUserAuthCookie);
            bundle.putInt("type_authCookie", type_authCookie);
            dlIntent.putExtras(bundle);
            pluginManager.startPluginActivity(activity, dlIntent);
        }
    }


    /**
     * Unlike the other launchers, this one takes a Context and does not check whether the SDK is
     * initialised.
     */
    public void pluginUpdate(Context context) {
        final GamePluginManager pluginManager = GamePluginManager
                .getInstance(context);
        GameIntent dlIntent = new GameIntent("com.mimelin.sdk",
                PluginUpdateActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the Context is not an Activity, such as an
        // Application context.
        dlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pluginManager.startPluginActivity(context, dlIntent);
    }

    //连接tw
    private void connectTW() {
        // Both callbacks are empty, so the response and any error from this request are discarded.
        BaseSubscriber<JSONObject> disposableObserver = new BaseSubscriber<JSONObject>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {

            }
        };
        // Sends a GET with an empty path to the client's base URL.
        RetrofitClient.getInstance("http://www.game-portal.example/")
                .createBaseApi().get("", disposableObserver );
    }


}
