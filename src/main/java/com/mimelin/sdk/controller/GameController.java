/*
 * Single entry point a game calls to start the SDK, log in, switch account, report role creation
 * and game entry, pay, exit and open verification screens. initGame must run first: it fills the
 * static SdkConfig and AppConfig state, merges the channel id from an assets file with the one
 * kept in shared preferences, and sets the initialized flag that the login, account-switch, role,
 * entry and payment methods check. Most user-facing steps start PPSUserActivity or
 * PaymentCenterActivity, and the user screen's content is chosen by an int "type" extra. Results
 * are not returned directly: callbacks are stored through EventDispatcher.setCallback before a
 * screen opens. AccountManager's finished-login state gates role, entry and payment calls.
 */
package com.mimelin.sdk.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.iqiyi.game.bingo.BingoManager;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.seutil.SeUtil;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.PingBackManager;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.file.ApkImageManager;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.openudid.DataVerification;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.sdk.platform.QIYIInfoCallBack;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.account.AppConfig;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.PaymentCenterActivity;
import com.mimelin.sdk.activity.PluginUpdateActivity;
import com.mimelin.sdk.activity.widget.GameActivityLifeListener;
import com.mimelin.sdk.activity.widget.ProgressDialog;
import com.mimelin.sdk.gameui.TryPlayController;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.common.SdkCallback;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 游戏通用的控制器。
 */
public class GameController {

    /**
     * Shared instance, created lazily by getInstance; exitGame's cancel path sets it back to null,
     * so the next getInstance call builds a fresh controller whose lifecycle listener field is
     * empty.
     */
    private static GameController gameController;
    private ProgressDialog dialog;
    /**
     * Lifecycle listener registered with the Application by initGame and again by
     * changerUserToGame; each registration overwrites this field, and
     * unRegistGameActivityLifeListener only acts while it is non-null.
     */
    GameActivityLifeListener mGameActivityLifeListener;

    /**
     * Returns the shared controller, creating it on the first call or after exitGame has cleared
     * it.
     */
    public static GameController getInstance() {
        if (null == gameController) {
            gameController = new GameController();
        }
        return gameController;
    }

    /**
     * 初始化游戏
     *
     * @param activity
     * @param gameInfo
     * @param listener
     */
    @SuppressLint("NewApi")
    public void initGame(final Activity activity, String gameInfo,
                         final GameControllerListener<String> listener) {

        // An empty or null game id stops init before any SDK state is touched, so SdkConfig stays
        // uninitialized and the listener gets onFail("game is error").
        if (TextUtils.isEmpty(gameInfo)) {
            if (null != listener) {
                listener.onFail("game is error");
            }
            return;
        }
        // Crash reports are tagged with the game id, SDK version and device id right away; the
        // channel is added only after readChannelId succeeds.
        CrashReportParams.getInstance().setGame_id2(gameInfo).setSdk_ver(PingBackManager.getSdkVersion()).setQiyi_id(DeviceInfo.getQiyiId(activity)).setSdk_mver("6.5.0");

        BingoManager.getInstance().init(activity);


        // SeUtil.initialize runs on its own thread that init does not wait for, so the rest of
        // initGame and the listener callback may run before it finishes; it gets a file path in
        // the app's private lib directory as key and a path on external storage as iv.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String key = activity.getApplicationContext().getDir("lib", 0).getAbsolutePath() + File.separator + "libseutil.so";
                final String iv = Environment.getExternalStorageDirectory() + "/iqiyigame/.vip_plugin/6.5.0/com.mimelin.sdk.apk";
                SeUtil.initialize(activity, key, iv);
            }
        }).start();


        SdkConfig.application = activity.getApplication();

        // These SdkConfig static fields are written before the channel check, so they stay set
        // even when init then fails with "channel is error".
        SdkConfig.platformId = "72";
        SdkConfig.cipherKey = "02023081010000000000";

        SdkConfig.apiVersion = "86";
        // signKey and signSecret take whatever appKey and appSecret hold at this moment, so those
        // must be assigned before initGame; later changes to appKey or appSecret are not picked up
        // here.
        SdkConfig.signKey = SdkConfig.appKey;
        SdkConfig.signSecret = SdkConfig.appSecret;

        SdkConfig.cipherAlgorithm = "AES";
        SdkConfig.cipherMode = "2";

        // readChannelId returns "" when the assets properties file can't be read, which ends init
        // here with onFail("channel is error"); by then crash params, SeUtil and SdkConfig have
        // already been set up.
        String channelId = readChannelId(activity);
        if (TextUtils.isEmpty(channelId)) {
            if (null != listener) {
                listener.onFail("channel is error");
            }
            return;
        }


        CrashReportParams.getInstance().setQd_source(channelId);

        // The channel id, which can be a comma-separated history such as "A,B", is stored both as
        // channel and as package channel.
        AppConfig mAppConfig = AppConfig.getInstance();
        mAppConfig.setGameId(gameInfo);
        TryPlayController.reset();
        mAppConfig.setChannelId(channelId);
        mAppConfig.setPackageChannel(channelId);

        // The public loginFinished flag is cleared on every init, so a repeated initGame puts
        // AccountManager back to an unfinished login.
        AccountManager.getInstance().loginFinished = false;
        StatReporter2.getInstance(activity).reportOpen();
        // Marks init as done before fetchGameInfo has answered; loginToGame, changerUserToGame,
        // createGameRole, enterGame and paymentToGame check this flag, so they can be used before
        // the listener hears success.
        SdkConfig.setInitialized(true);
        startGame(activity);
        ApkImageManager.getInstance(activity);

        // 调试支持
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Stetho starts only when the FLAG_DEBUGGABLE bit is set in the app's ApplicationInfo
            // flags.
            Stetho.initializeWithDefaults(activity);
        }

        HashMap<String, String> extendMap = new HashMap<>();
        extendMap.put("game_vip_ver", "1");
        CrashReportParams.getInstance().addExtendParams(extendMap);

        // When NormalController reports that no update check has happened, the user screen opens
        // in CHECKUPDATE mode during init.
        if (!NormalController.isCheckUpdate()) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mimelin.sdk",PPSUserActivity.class.getName()));
            Bundle bundle5 = new Bundle();
            bundle5.putInt("type", PPSUserActivity.CHECKUPDATE);
            intent.putExtras(bundle5);
            activity.startActivity(intent);
        }

        // Both outcomes of fetchGameInfo give the listener onSuccess("init success") and report
        // init, so a failed fetch is not surfaced as a failure; only the success branch also
        // copies product type and game id into the crash params. With a null listener neither
        // branch reports init.
        AppConfig.getInstance().fetchGameInfo(gameInfo, new SuccessCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (null != listener) {
                    listener.onSuccess("init success");
                    GameActionController.getInstance().reportInit(activity);
                    CrashReportParams.getInstance().setProduct_type(AppConfig.getInstance().getProductType());
                    CrashReportParams.getInstance().setGame_id(AppConfig.getInstance().getGameId());
                }
            }

            @Override
            public void onFailure(ApiExceptions.ApiException e) {
                if (null != listener) {
                    listener.onSuccess("init success");
                    GameActionController.getInstance().reportInit(activity);
                }
            }
        });

        // registerActivityLifecycleCallbacks exists from API level 14, so older devices get no
        // lifecycle listener; the listener is given the game activity's class name.
        if (Build.VERSION.SDK_INT >= 14) {
            mGameActivityLifeListener = new GameActivityLifeListener(activity.getClass().getName());
            activity.getApplication().registerActivityLifecycleCallbacks(mGameActivityLifeListener);
        }

    }

    /**
     * Unregisters the lifecycle listener, finishes the activity and ends the process with
     * System.exit(0); when no listener was registered or the API level is below 14, nothing
     * happens, not even finish.
     */
    @SuppressLint("NewApi")
    public void unRegistGameActivityLifeListener(Activity activity) {
        if (mGameActivityLifeListener != null && Build.VERSION.SDK_INT >= 14) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(
                    mGameActivityLifeListener);
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * 获取游戏基本信息
     *
     * @return
     */
    public AppConfig getGameInfo() {
        // Returns AppConfig.getInstance() itself, so values set by initGame, createGameRole and
        // enterGame are read through it.
        return AppConfig.getInstance();
    }

    /**
     * 游戏开始，启动游戏是掉一次即可，一般放在activity的onCreate中调用 基本不用求修改
     */
    public void startGame(Activity activity) {
        // Sends only StatReporter's open report; initGame already calls this once.
        StatReporter.getInstance(activity).reportOpen();
    }


    /**
     * The login start is reported even when init has not run; without init only an error is logged
     * and the callback is neither stored nor called. Cached account, cookie and user type are read
     * on the calling thread; storing the callback and userLogin then run on the UI thread.
     */
    public void loginToGame(final Activity activity, final SdkCallback callback) {
        GameActionController.getInstance().reportLoginStart(activity);
        if (SdkConfig.isInitialized()) {
            AccountManager accountManager = AccountManager.getInstance();
            final String account = accountManager.getCachedAccount(activity);
            final String authCookie = accountManager.getCachedAuthCookie(activity);
            final int userType = accountManager.getCachedUserType(activity);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.setCallback(callback);
                    userLogin(activity, account, authCookie, userType);
                }
            });
        } else {
            GameLog.log_e("init failed");
        }
    }

    /**
     * 切换账号
     *
     * @param activity 调起fragment的actiity
     * @param from     切换账号的方式
     *                 每次切换账号的入口
     *                 1.游戏
     *                 2.悬浮窗每次点击切换账号的方式都要传参数
     *                 3.切换到游戏
     */
    public void changerUserToGame(final Activity activity, final String from, SdkCallback sdkCallback) {
        // Does nothing unless init has run. Each call registers a new lifecycle listener and
        // stores it in the field, replacing the previous reference.
        if (SdkConfig.isInitialized()) {
            GameLog.log_i("ChangeAccount");
            if (Build.VERSION.SDK_INT >= 14) {
                mGameActivityLifeListener = new GameActivityLifeListener(activity.getClass().getName());
                activity.getApplication().registerActivityLifecycleCallbacks(mGameActivityLifeListener);
            }
            // The account is switched only after a finished login: the slide bar is logged out,
            // AccountManager is marked not ready and the callback is stored before logout and the
            // PHONE_LOGIN screen run on the UI thread. Without a finished login only the listener
            // registration above happens.
            if (AccountManager.getInstance().isLoginFinished()) {
                SlideBarController.getInstance().logoutSlidebar(activity);
                AccountManager.getInstance().setReady(false);
                EventDispatcher.setCallback(sdkCallback);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().logout();
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));

                        Bundle bundle11 = new Bundle();
                        bundle11.putInt("type", PPSUserActivity.PHONE_LOGIN);
                        // An empty from gives the screen "25" as the origin; otherwise the given
                        // from value is passed through.
                        if (StringUtils2.isEmpty(from))
                            bundle11.putString("from", "25");
                        else {
                            bundle11.putString("from", from);
                        }
                        intent.putExtras(bundle11);
                        activity.startActivity(intent);
                    }
                });
            }

        }
    }

    /**
     * 角色创建进入游戏的方法
     * 角色名称 必须以ppsmobile_s开头拼接出
     * 无角色名称是 ppsmobile_s开头 s后面拼接出的服务器名称
     * eg：ppsmobile_s23去掉s得到23
     *
     * @param activity 启动fragment的activity
     * @param sid      服务器id 为一个字符串 必须以ppsmobile_s开头 s后面拼接出服务器名称，如果创建游戏角色，则后面加拼接服务器id，通过ppsmobile_s与下划线相接
     *                 eg:若当前服务器名称为23 ， 获取到角色id为abc .则格式应为   ppsmobile_s23_abc
     */
    public void createGameRole(final Activity activity, String sid) {
        // Silent no-op unless init ran and login finished; only then does an invalid sid show the
        // "serverid is error" toast. sid must start with "ppsmobile_s", for example
        // "ppsmobile_s23_abc".
        if (SdkConfig.isInitialized() && AccountManager.getInstance().isLoginFinished()) {
            if (TextUtils.isEmpty(sid) || !sid.startsWith("ppsmobile_s")) {
                Toast.makeText(activity, "serverid is error", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // A valid session clears the role id and stores the checked sid as server id;
                // otherwise the checked sid goes into the role id and the server id is cleared.
                // Any exception, for example from verifyServerId, is swallowed, leaving AppConfig
                // as far as it got, and the reports below are still sent.
                if (EventDispatcher.isSessionValid(activity)) {
                    AppConfig.getInstance().setRoleId("");
                    AppConfig.getInstance().setServerId(DataVerification.verifyServerId(sid));
                } else {
                    AppConfig.getInstance().setRoleId(DataVerification.verifyServerId(sid));
                    AppConfig.getInstance().setServerId("");
                }
            } catch (Exception e) {
            }
            StatReporter statReporter = StatReporter.getInstance(activity);
            // When isLoggedIn is true the guest activation report is sent; otherwise the plain
            // activation report.
            if (AccountManager.getInstance().isLoggedIn()) {
                statReporter.reportGuestActivate();
            } else {
                statReporter.reportActivate();
            }
            // Game entry is reported with code "25" at once when AccountManager is initialized;
            // otherwise a subscription to the "get_game_user_info" event sends the report when
            // that event arrives and then unsubscribes.
            if (AccountManager.getInstance().isInitialized()) {
                GameActionController.getInstance().reportGameEntry(activity, "25");
            } else {
                // 用户信息尚未就绪，等待获取完成后再上报
                final RxManager rxManager = new RxManager();
                rxManager.subscribe("get_game_user_info", new Action1<String>() {
                    @Override
                    public void call(String s) {
                        GameActionController.getInstance().reportGameEntry(activity, "25");
                        rxManager.unsubscribe();
                    }
                });
            }
        }
    }

    /**
     * 进入游戏
     *
     * @param activity
     * @param sid
     */
    public void enterGame(final Activity activity, String sid) {

        // Same gate, sid rule and id handling as createGameRole; the difference is the to-game
        // stat reports and game entry code "26" in place of activation reports and "25".
        if (SdkConfig.isInitialized() && AccountManager.getInstance().isLoginFinished()) {
            if (TextUtils.isEmpty(sid) || !sid.startsWith("ppsmobile_s")) {
                Toast.makeText(activity, "serverid is error", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                if (EventDispatcher.isSessionValid(activity)) {
                    AppConfig.getInstance().setRoleId("");
                    AppConfig.getInstance().setServerId(DataVerification.verifyServerId(sid));
                } else {
                    AppConfig.getInstance().setRoleId(DataVerification.verifyServerId(sid));
                    AppConfig.getInstance().setServerId("");
                }
            } catch (Exception e) {
            }

            StatReporter statReporter = StatReporter.getInstance(activity);
            if (AccountManager.getInstance().isLoggedIn()) {
                statReporter.reportGuestToGame();
            } else {
                statReporter.reportToGame();
            }

            if (AccountManager.getInstance().isInitialized()) {
                GameActionController.getInstance().reportGameEntry(activity, "26");
            } else {
                // 用户信息尚未就绪，等待获取完成后再上报
                final RxManager rxManager = new RxManager();
                rxManager.subscribe("get_game_user_info", new Action1<String>() {
                    @Override
                    public void call(String s) {
                        GameActionController.getInstance().reportGameEntry(activity, "26");
                        rxManager.unsubscribe();
                    }
                });
            }
        }

    }

    /**
     * @param roleId          角色id 没有角色则传空
     * @param serverId        服务器id 必须以ppsmobile_s开头
     * @param customParameter 服务器id角色id拼接方法使用与不使用自定义参数相同
     */
    public void paymentToGame(Activity activity, int money, String serverId,
                              String roleId, String customParameter, SdkCallback callback) {

        // The server id format is checked before init and login, so a bad serverId shows its toast
        // even when the SDK isn't initialized; "ppsmobile_s1" passes, "s1" fails.
        if (TextUtils.isEmpty(serverId) || !serverId.startsWith("ppsmobile_s")) {
            Toast.makeText(activity, "serverId的格式不对", Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断角色id是否为空
        if (TextUtils.isEmpty(roleId)) {
            // A null or empty roleId or customParameter becomes "", so the extras below never
            // carry null for them.
            roleId = "";
        }

        if (TextUtils.isEmpty(customParameter)) {
            customParameter = "";
        }

        if (!SdkConfig.isInitialized()) {
            Toast.makeText(activity, "请先初始化", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AccountManager.getInstance().isLoginFinished()) {
            Toast.makeText(activity, "充值前请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback is stored before either screen opens, so the payment or ID-check flow
        // reports back through EventDispatcher.
        EventDispatcher.setCallback(callback);
        String uid = AccountManager.getInstance().getUserSession().getUid();
        // The IDVERIFY preferences hold a per-uid flag: true goes straight to the payment screen,
        // otherwise the ID check screen opens first with the same order data.
        if (PrefsWrapper.getInstance(activity, "IDVERIFY").getBoolean(uid)) {
            openPaymentActivity(activity, money, serverId, roleId, customParameter);
        } else {
            checkIdVerifiedForPay(activity, money, serverId, roleId, customParameter);
        }


    }

    /**
     * 退出游戏，实现透传
     *
     * @param activity
     * @param callback
     */
    public void exitGame(final Activity activity, final SdkCallback callback) {
        // Logout goes through the user screen, and results are passed on to the caller's callback.
        // The exit screen ends the session (onFinish) or is left (onCancel), as EventDispatcher
        // reports it. The singleton is dropped only on cancel and only when a callback was given.
        ppsLogout(activity, new SdkCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (null != callback) {
                    callback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (null != callback) {
                    callback.onCancel();
                    gameController = null;
                }
            }
        });
    }

    /**
     * 显示侧边栏 绑定游戏的方式
     *
     * @param activity
     */
    public void showSliderBar(Activity activity) {
        // Sets up the slide bar for this activity with a null second argument.
        SlideBarController.getInstance().initSliderBar(activity, null);
    }

    public void destorySlidebar(Activity activity) {
        // Tears down the same slide bar that changerUserToGame logs out before switching accounts.
        SlideBarController.getInstance().logoutSlidebar(activity);
    }


    /**
     * 读取渠道号，并与本地保存的渠道记录合并
     *
     * @param context
     * @return
     */
    private String readChannelId(Context context) {
        // Starts as "", so a failed read returns "", which initGame treats as an error.
        String channelId = "";
        try {
            // 读取assets文件
            InputStream fis = context
                    .getAssets()
                    .open("zConfig/pps_packetid.properties");

            Properties properties = new Properties();
            properties.load(fis);
            String fileName = "pps_test";
            // A missing "qudaoId" key falls back to "pps_test"; a missing file throws IOException,
            // caught below.
            channelId = properties.getProperty("qudaoId", fileName);

            fis.close();

            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("channel", 0);
            // The stored value is a comma-separated channel history with the newest id first.
            // Example: the assets give "A" and the stored value is "B,C"; "B" differs, so "A,B,C"
            // is saved and returned. If the stored value is "A,B", the first entry matches and
            // "A,B" is returned unchanged. With nothing stored, "A" is saved and returned.
            String id = sharedPreferences.getString("channel_id", null);
            if (!TextUtils.isEmpty(id)) {
                String[] ids = id.split(",");
                if (!TextUtils.equals(channelId, ids[0])) {
                    channelId = channelId + "," + id;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("channel_id", channelId);
                    // commit writes synchronously on the thread that called initGame.
                    editor.commit();
                } else {
                    channelId = id;
                }
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("channel_id", channelId);
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error yields "", even if a channel id had already been read from the file.
            channelId = "";
        }

        return channelId;
    }

    public void userLogin(Activity activity, String account, String authCookie, int userType) {
        // If either credential is null both are set to null, so a half-cached login is treated as
        // no cache.
        if (account == null || authCookie == null) {
            account = null;
            authCookie = null;
        }
        // The manual login screen (AUTHLOGIN, from "23") opens when either credential is empty or
        // the user type is 30 or 28; any other case opens the auto-login dialog with the cached
        // credentials.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(authCookie) || userType == 30 || userType == 28) {
            //进入登录+缓存信息显示逻辑
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
            Bundle bundle1 = new Bundle();
            bundle1.putInt("type", PPSUserActivity.AUTHLOGIN);
            bundle1.putString("from", "23");
            intent.putExtras(bundle1);
            activity.startActivity(intent);

        } else {
            //进入自动登录逻辑
            int type_name = AccountManager.getInstance().getCachedUserType(activity);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
            Bundle bundle2 = new Bundle();
            bundle2.putInt("type", PPSUserActivity.AUTOLOAGINDIALOG);
            bundle2.putInt("autoType", 11);
            bundle2.putInt("loginType", type_name);
            bundle2.putString("userName", account);
            bundle2.putString("authCookie", authCookie);
            bundle2.putInt("type_authCookie", type_name);
            intent.putExtras(bundle2);
            activity.startActivity(intent);
        }

    }


    public void ppsLogout(Activity activity, SdkCallback sdkCallback) {
        // The callback is stored first so the GAMEEXIT screen reports onFinish or onCancel to it
        // through EventDispatcher.
        EventDispatcher.setCallback(sdkCallback);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
        Bundle bundle6 = new Bundle();
        bundle6.putInt("type", PPSUserActivity.GAMEEXIT);
        intent.putExtras(bundle6);
        activity.startActivity(intent);

    }

    public void openPaymentActivity(Activity activity, int money, String serverId,
                                    String roleId, String customParameter) {
        GameLog.log_i("payment money");
        // Returns silently when login isn't finished; paymentToGame checks this too, but direct
        // callers rely on this guard.
        if (!AccountManager.getInstance().isLoginFinished()) {
            return;
        }
        StatReporter2.getInstance(activity).reportPayOpen();

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PaymentCenterActivity.class.getName()));
        Bundle bundle = new Bundle();
        bundle.putInt("money", money);
        // This path sends isLeavePlatform true; openPaymentActivityForGameVIP sends false.
        bundle.putBoolean("isLeavePlatform", true);
        bundle.putString("customParameter", customParameter);
        bundle.putString("roleId", roleId);
        bundle.putString("serverId", serverId);
        // The isGuest extra is added, as true, only when isPhoneVerified returns true; otherwise
        // it is absent.
        if (AccountManager.getInstance().isPhoneVerified()) {
            bundle.putBoolean("isGuest", true);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * 发起支付接口
     * 用于购买游戏vip
     *
     * @param activity
     * @param productId
     * @param productName
     * @param price
     * @param entrance
     */
    public void openPaymentActivityForGameVIP(Activity activity, String productId, String productName, int price, String entrance) {
        GameLog.log_i("pay for game vip");
        // Unlike openPaymentActivity, a missing login is logged as a warning; the order then
        // carries fixed customParameter and roleId and a serverId of "ppsmobile_s1", which meets
        // the prefix rule paymentToGame enforces.
        if (!AccountManager.getInstance().isLoginFinished()) {
            GameLog.log_w("pay for game vip not login");
            return;
        }
        StatReporter2.getInstance(activity).reportPayOpen();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PaymentCenterActivity.class.getName()));
        Bundle bundle = new Bundle();
        bundle.putInt("money", price);
        bundle.putBoolean("isLeavePlatform", false);
        bundle.putString("customParameter", "sdkPayForGameVIP");
        bundle.putString("roleId", "roleId");
        bundle.putString("serverId", "ppsmobile_s1");
        if (AccountManager.getInstance().isPhoneVerified()) {
            bundle.putBoolean("isGuest", true);
        }
        bundle.putInt("from", 1);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("entrance", entrance);
        intent.putExtras(bundle);
        // Started for a result with request code 1024, so the outcome arrives in the calling
        // activity's onActivityResult under 1024.
        activity.startActivityForResult(intent, 1024);
    }

    /**
     * 插件更新
     *
     * @param context
     */
    public void pluginUpdate(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PluginUpdateActivity.class.getName()));
        // NEW_TASK lets a non-Activity context such as an Application start the screen; Android
        // requires it there.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 实名认证
     *
     * @param context
     */
    public void toIDVerifyFragment(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
        Bundle bundle5 = new Bundle();
        // Opens the user screen in IDVERIFY mode from the given context, without extra intent
        // flags.
        bundle5.putInt("type", PPSUserActivity.IDVERIFY);
        intent.putExtras(bundle5);
        context.startActivity(intent);
    }

    /**
     * 提供给联运sdk的接口
     *
     * @param context
     */
    public void phoneVerifyInquiry(final Context context) {
        // Expects a logged-in session; its uid keys the PHONE_VERIFY preference flag.
        UserInfo info = AccountManager.getInstance().getUserSession();
        final String uid = info.getUid();
        // 判断配置 是否开启了检查手机验证
        if (!PrefsWrapper.getInstance(context, "PHONE_VERIFY").getBoolean(uid)) {
            boolean configSwitch = SdkConfig.phoneVerifyEnabled;
            if (configSwitch) {
                // A user without a phone (guest, third-party) is asked about on the server:
                // P00807 makes the check mandatory. With one the screen opens as non-mandatory.
                if (StringUtils2.isEmpty(info.getPhone())) {
                    AccountManager.getInstance().requestUserInfo(context, AccountManager.getInstance().getUserSession().getAuthCookie(), new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                String code = result.getString("code");
                                if ("A00000".equals(code)) {
                                    // A00000 records the uid in PHONE_VERIFY, so later calls skip
                                    // the server request.
                                    PrefsWrapper.getInstance(context, "PHONE_VERIFY").putBoolean(uid, true);
                                    //弹出非强制验证
                                    GameController.getInstance().toPhoneVerifyFragment(context, false);
                                } else if ("P00807".equals(code)) {
                                    //不需要写入数据库
                                    GameController.getInstance().toPhoneVerifyFragment(context, true);
                                } else {
                                    // Other codes, a JSON read error and an API error all fall
                                    // back to the non-mandatory screen.
                                    GameController.getInstance().toPhoneVerifyFragment(context, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                GameController.getInstance().toPhoneVerifyFragment(context, false);
                            }
                        }

                        @Override
                        public void onApiError(ApiExceptions.ApiException e) {
                            GameController.getInstance().toPhoneVerifyFragment(context, false);
                        }
                    });
                }
                //验证视图非强制
                else {
                    toPhoneVerifyFragment(context, false);
                }
            } else {
                toPhoneVerifyFragment(context, false);
            }

        } else {
            toPhoneVerifyFragment(context, false);
        }

    }

    /**
     * 用于提供给联运sdk的特权接口
     * 彈框提醒升级至vip
     *
     * @param context
     */
    public void showVipInPayDialog(Context context) {
        // The intent is built from the class, not from package and class name; type 34 is passed
        // as a raw number with from "70" and entrance "3".
        final Intent intent = new Intent(context, PPSUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 34);
        bundle.putString("from", "70");
        bundle.putString("entrance", "3");

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 提供给联运方的去验证手机号接口
     */
    public void toPhoneVerifyFragment(Context context, boolean needPhoneVerify) {
        final Intent intent = new Intent(context, PPSUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", PPSUserActivity.PHONE_VERIFY);
        // true makes the screen's check mandatory, which phoneVerifyInquiry uses only for P00807.
        bundle.putBoolean("needPhoneVerify", needPhoneVerify);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * 提供给联运用户是否成年验证的方法
     *
     * @return
     */
    public String isAdult() {
        // Returns a string, not a boolean; with ageCheckEnabled off every user counts as adult
        // ("true") without looking at the ID card.
        if (!SdkConfig.ageCheckEnabled) {
            return "true";
        }

        // Otherwise CommonUtils2.isAdult decides from the session's ID card number.
        return CommonUtils2.isAdult(AccountManager.getInstance().getUserSession().getIdCard()) ? "true" : "false";
    }


    /**
     * 检查充值前是否已经进行实名认证
     *
     * @param activity
     * @param money
     * @param serverId
     * @param roleId
     * @param customParameter
     */
    private void checkIdVerifiedForPay(Activity activity, int money, String serverId,
                                       String roleId, String customParameter) {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
        Bundle bundle = new Bundle();
        // Opens the user screen with type 20 and the order data; customParameter travels under the
        // key "developerInfo", not "customParameter".
        bundle.putInt("type", 20);
        bundle.putInt("money", money);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("developerInfo", customParameter);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * initGame calls onFail for an empty game id or channel and onSuccess("init success") in every
     * other case, including a failed game-info fetch.
     */
    public interface GameControllerListener<T> {
        public void onSuccess(T t);

        public void onFail(String msg);
    }

    /**
     * 检查奇艺用户VIP总开关及状态接口
     *
     * @param context
     * @param callback
     */
    public void getGameUserVIPInfo(Context context, final QIYIInfoCallBack callback) {

        // checkIdVerified only refreshes state here: success and failure both answer with the same
        // JSON, and callback must be non-null.
        AccountManager.getInstance().checkIdVerified(context, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                callback.onResult(getQIYIInfoJSON());
            }

            @Override
            public void onFailure(String e) {
                callback.onResult(getQIYIInfoJSON());
            }
        });
    }

    private JSONObject getQIYIInfoJSON() {
        // is_guest is "1" when isPhoneVerified is true, else "0"; getGameVip's value is inserted
        // unquoted, so a game VIP value of 1 with a verified phone gives
        // {"is_game_vip":1,"is_guest":1}.
        String isVerified = AccountManager.getInstance().isPhoneVerified() ? "1" : "0";
        String qyJSON = "{\"is_game_vip\":" + SessionInfo.getInstance().getGameVip() + ",\"is_guest\":" + isVerified + "}";
        JSONObject qyJO = null;
        try {
            qyJO = new JSONObject(qyJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null if the built text doesn't parse as JSON, so getGameUserVIPInfo's callback
        // can receive null.
        return qyJO;
    }
}
