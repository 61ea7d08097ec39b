/*
 * Drives the account side of a game SDK as a single shared object: signing players in, keeping
 * their records, and answering verification requests. Login requests go to the passport servers,
 * and a good answer ends in loginWithCookieType, then onLoginComplete and completeLogin (or in
 * finishLogin for the Callback-based paths). Login completion refreshes the session, fetches the
 * login key, saves a record to the SD card, runs the real-name check and then answers the caller.
 * A failed request is retried once through handleRequestError, using a fallback IP read from a
 * config service. That retry state lives in clientIp, ipFetched and failCode, which every request
 * method and error handler reads and writes.
 */
package com.iqiyi.gamesdk.account;

import okhttp3.Headers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.gamesdk.cache.sdcard.DataFileManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.SessionListenerManager;
import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.log.AppLog;
import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.net.CustomDns;
import com.iqiyi.gamesdk.net.HostResolver;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.SdCardFileUtils;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.secure.AES;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.gamesdk.toast.GameToast;
import com.mimelin.account.AppConfig;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.qiyi.qidun.Qidun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a plain instance field with no locking. Asynchronous request callbacks and later
 * public calls read and write the same fields, so a request that starts while another is retrying
 * sees that retry's clientIp and ipFetched.
 */
public class AccountManager {

    /**
     * Created lazily by getInstance; the private constructor makes this the only instance.
     */
    private static AccountManager instance;
    /**
     * Folder that getStoredUserId, getStoredAuthCookie and getStoredLoginType read together with
     * saveFileName. The file holds three "key:value" fields joined by '|'.
     */
    public final String saveFolder = "mimelin/.FolderToSave";
    public final String dataFolder = "iqiyigame/.data";
    /**
     * Set true once the login key has been fetched during login completion. Set false by
     * rejectLogin and logout, and read through isLoginFinished.
     */
    public boolean loginFinished = false;
    private final String saveFileName = ".FileToSave";
    /**
     * Set by setLoggedIn: true only for a guest login whose session has no phone. It is returned
     * by isPhoneVerified.
     */
    private boolean needBindPhone;
    /**
     * The flag passed to setLoggedIn, returned unchanged by isLoggedIn.
     */
    private boolean guestLogin;
    private int loginMode;
    /**
     * Starts true and is set true again at each login completion. It turns false only in
     * rejectLogin, when the ID check fails.
     */
    private boolean idVerifyPassed = true;
    /**
     * Also reset to true at each login completion. checkRealName sets it false when either cached
     * verification flag for the uid is missing.
     */
    private boolean phoneVerifyPassed = true;
    /**
     * Stays -1 until setUserType is called; nothing else in this class writes it.
     */
    private int userType = -1;
    private boolean ready = false;
    /**
     * Gates the guest-register report in loginByPhone; no code in this class assigns it after this
     * initializer.
     */
    private boolean enabled = true;
    /**
     * True from the moment handleRequestError has fetched a fallback IP until the retried
     * request's response has been handled. While it is true, the next error is reported instead of
     * retried, and responses are tagged with is_ha "1".
     */
    private boolean ipFetched;
    /**
     * Code that loadGameUserInfo passes to reportLoginSource. Each login path writes it: "3", "1",
     * "6", "7", "4", or the raw phone number in loginByPhone. loginByAuthCookie leaves whatever
     * the previous path set.
     */
    private String loginSource;
    /**
     * Fallback IP from fetchPassportConfig, handed to CustomDns when a request is retried. It is
     * emptied once the retry's response or final error has been handled.
     */
    private String clientIp;
    /**
     * Code of the last failure seen by handleRequestError while the network was up. No method
     * clears it, so later responses can carry a code from an earlier request.
     */
    private String failCode;
    /**
     * Rebuilt from clientIp at the start of every request that supports the retry, so a retry
     * builds its client with the fetched IP.
     */
    private CustomDns requestConfig;
    /**
     * Set true by loadGameUserInfo whether the booking check succeeded or failed.
     */
    private boolean initialized;
    private int launchAuthResult;
    private int vipStatusCode;
    /**
     * Creates the instance on the first call and returns that same object from then on.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
    }


    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Login from a result object that was already received. UserInfo parses it for relayId and
     * userName, and finishLogin runs the rest of the completion. A parse error reaches the
     * callback only when one was given.
     */
    public void login(final Context context, int relayId, JSONObject result,
        String userName, final Callback<Boolean> callback) {
        // Recorded before parsing so that loadGameUserInfo, reached through refreshAccount,
        // reports this path as "3".
        this.loginSource = "3";
        UserInfo.getInstance().handleLoginResponse(context, relayId, result, userName,
            new Listener<UserInfo>() {

                @Override
                public void onSuccess(UserInfo data) {
                    finishLogin(context, data, callback);
                }

                @Override
                public void onError(String reason) {
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
            });
    }

    /**
     * Completion for the Callback-based logins: login, loginByPhone and loginByAuthCookie. A null
     * userInfo ends the flow silently and the callback is never invoked. The callback must be
     * non-null on the key-fetch paths, which call it unchecked.
     */
    private void finishLogin(final Context context, final UserInfo userInfo, final Callback<Boolean> callback) {
        if (userInfo != null) {
            // The refresh runs alongside the key fetch and is not awaited; it only leads to
            // loadGameUserInfo, which sets initialized and reports loginSource.
            refreshAccount(context, null);
            // Booking status is queried without a callback; its result is not used here.
            AppConfig.getInstance().queryBookingStatus(userInfo.getUid(), null);
            UserInfo.getInstance()
                .fetchLoginKey(context, new Listener<UserInfo>() {

                    @Override
                    public void onSuccess(final UserInfo data) {
                        if (data != null) {
                            // These steps happen before checkRealName. The record is saved and the
                            // flags reset to true, so a rejection from an earlier login does not
                            // linger. checkRealName may then flip the flags to false.
                            loginFinished = true;
                            saveLoginRecord(context, data);
                            idVerifyPassed = true;
                            phoneVerifyPassed = true;
                            // Toast type 0 here, while completeLogin passes 1; it only changes the
                            // welcome toast.
                            checkRealName(context, 0, userInfo, data, new Runnable() {
                                @Override
                                public void run() {
                                    // Runs as checkRealName's done step, so the caller is told
                                    // success even when the real-name check then fails. That
                                    // failure arrives separately as event 201 through rejectLogin.
                                    callback.onSuccess(true);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(String reason) {
                        String errMsg;
                        try {
                            // The login-key error reason has the form "message-code"; only the
                            // message is kept. For example, "timeout-500" gives "timeout". A null
                            // reason throws inside the try and becomes "".
                            errMsg = reason.split("-")[0];
                        } catch (Exception e) {
                            errMsg = "";
                            e.printStackTrace();
                        }
                        callback.onFailure(errMsg);
                    }
                });
        }
    }

    /**
     * The real-name / ID check at login. done lets the login screen close; then the screens go on
     * with 1 (logged in), 203 (on to the phone check) or 201 (the check failed). A check that
     * cannot be made or read counts as failed.
     */
    private void checkRealName(final Context context, final int toastType, final UserInfo userInfo,
        final UserInfo data, final Runnable done) {
        // Both per-uid flags set means the account has passed the ID and phone checks before, so
        // the cloud settings load and phone step are skipped.
        if (PrefsWrapper.getInstance(context, "IDVERIFY").getBoolean(userInfo.getUid()) &&
            PrefsWrapper.getInstance(context, "PHONE_VERIFY").getBoolean(userInfo.getUid())) {
            // With idVerifyRequired off, a user who verified before is welcomed and logged in
            // (event 1) without any server call.
            if (!SdkConfig.idVerifyRequired) {
                showWelcome(context, toastType, userInfo);
                done.run();
                EventDispatcher.getInstance().dispatch(1, data);
            } else {
                // With idVerifyRequired on, the ID card is fetched again on every login. A false
                // answer or a failed request both end in rejectLogin.
                fetchIdCardInfo(context, new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean verified) {
                        if (verified) {
                            showWelcome(context, toastType, userInfo);
                            done.run();
                            EventDispatcher.getInstance().dispatch(1, data);
                        } else {
                            done.run();
                            rejectLogin();
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        done.run();
                        rejectLogin();
                    }
                });
            }
        } else {
            // Either flag missing means the phone step (event 203) is still ahead.
            phoneVerifyPassed = false;
            // The outcome of loading cloud settings is ignored: success and error both go on to
            // checkIdCard.
            UserInfo.getInstance().loadCloudSettings(context, new Listener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    checkIdCard(context, userInfo, data, done);
                }

                @Override
                public void onError(String reason) {
                    checkIdCard(context, userInfo, data, done);
                }
            });
        }
    }

    /**
     * Decides whether an ID card lookup is needed before the phone step. Every non-failing outcome
     * ends with done, then event 203.
     */
    private void checkIdCard(final Context context, final UserInfo userInfo, final UserInfo data,
        final Runnable done) {
        // The lookup runs when real-name or phone verification is required, unless this uid is
        // already marked ID-verified and idVerifyRequired is off. For example: realNameRequired
        // true, IDVERIFY set and idVerifyRequired false skips to 203. With neither requirement
        // set, 203 follows at once.
        if ((SdkConfig.realNameRequired || SdkConfig.phoneVerifyRequired) && !(
            PrefsWrapper.getInstance(context, "IDVERIFY").getBoolean(userInfo.getUid()) &&
                !SdkConfig.idVerifyRequired)) {
            fetchIdCardInfo(context, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean verified) {
                    if (verified) {
                        String uid = userInfo.getUid();
                        // Marking the uid lets the next login take the short path in
                        // checkRealName, once PHONE_VERIFY is also set for it.
                        PrefsWrapper.getInstance(context, "IDVERIFY").putBoolean(uid, true);
                        done.run();
                        EventDispatcher.getInstance().dispatch(203, data);
                    } else {
                        done.run();
                        rejectLogin();
                    }
                }

                @Override
                public void onFailure(String reason) {
                    done.run();
                    rejectLogin();
                }
            });
        } else {
            done.run();
            EventDispatcher.getInstance().dispatch(203, data);
        }
    }

    /**
     * A failed real-name check logs the user out: no game call counts as logged in until the ID
     * verification (201) passes.
     */
    private void rejectLogin() {
        // Both flags drop before the event is sent, so event handlers and notified listeners
        // already see the user as not logged in.
        idVerifyPassed = false;
        loginFinished = false;
        EventDispatcher.getInstance().dispatch(201, null);
        SessionListenerManager.getInstance().notifyListeners();
    }

    /**
     * Writes the login to the cache that getCachedAccount, getCachedAuthCookie and
     * getCachedUserType read. The stored user id depends on the source code, the token is the auth
     * cookie, and the userName field holds the source number as text. Sources not listed are not
     * written, so the previous record stays.
     */
    private void saveLoginRecord(Context context, UserInfo data) {
        switch (data.getSource()) {
            case 0:
            case 26:
            case 27:
            case 31:
                String userId;
                if (!TextUtils.isEmpty(data.getPhone()) &&
                    !data.getPhone().equals("NULL") && !data.getPhone().equals("null")) {
                    userId = data.getPhone();
                } else if (!StringUtils2.isEmpty(data.getEmail())) {
                    userId = data.getEmail();
                } else {
                    userId = data.getUserName();
                }
                com.iqiyi.gamesdk.cache.sdcard.UserInfo userCache = new
                    com.iqiyi.gamesdk.cache.sdcard.UserInfo();
                userCache.setUserId(userId);
                userCache.setToken(data.getAuthCookie());
                // getCachedUserType parses this text back into the source number, which
                // loginWithCookieType then uses as the default source.
                userCache.setUserName(String.valueOf(data.getSource()));
                DataFileManager.getInstance(context).saveUserInfo(userCache);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 29:
            case 32:
            case 33:
            case 34:
                com.iqiyi.gamesdk.cache.sdcard.UserInfo userCache2 = new
                    com.iqiyi.gamesdk.cache.sdcard.UserInfo();
                userCache2.setUserId(data.getUserName());
                userCache2.setToken(data.getAuthCookie());
                userCache2.setUserName(String.valueOf(data.getSource()));
                DataFileManager.getInstance(context).saveUserInfo(userCache2);
                break;
            case 20:
            case 28:
            case 30:
                com.iqiyi.gamesdk.cache.sdcard.UserInfo userCache3 = new
                    com.iqiyi.gamesdk.cache.sdcard.UserInfo();
                // Same phone test as above, but with no email step: no usable phone falls straight
                // back to the user name.
                userCache3.setUserId(!TextUtils.isEmpty(data.getPhone()) &&
                    !data.getPhone().equals("NULL") && !data.getPhone
                    ().equals("null") ?
                    data.getPhone() :
                    data.getUserName());
                userCache3.setToken(data.getAuthCookie());
                userCache3.setUserName(String.valueOf(data.getSource()));
                DataFileManager.getInstance(context).saveUserInfo(userCache3);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the recent-account list file and splits it on the U+2211 character. The result puts
     * the file's last entries first. It returns null when the file gives nothing; a file with
     * content never yields an empty list.
     */
    public List<String> getRecentAccounts(Context context) {
        String userString = SdCardFileUtils.readFileList(context);
        if (userString == null) {
            return null;
        }
        List<String> users = new ArrayList<String>();
        String[] arrayUsers = userString.split("\u2211");
        for (String user : arrayUsers) {
            users.add(user);
        }
        // keep only the five most recent entries
        if (arrayUsers.length >= 6) {
            // Drops entries from the front until five remain. For example, seven entries a..g lose
            // a and b, leaving c..g.
            for (int i = 0; i < arrayUsers.length - 5; i++) {
                users.remove(0);
            }
        }
        // Reversal puts the file's last entry first; c..g from the example above is returned as g,
        // f, e, d, c.
        Collections.reverse(users);
        return users;
    }

    /**
     * User id of the record saveLoginRecord last wrote, or null when there is none.
     */
    public String getCachedAccount(Context context) {
        com.iqiyi.gamesdk.cache.sdcard.UserInfo userCache =
            DataFileManager.getInstance(context).getUserInfo();
        return userCache == null ? null : userCache.getUserId();
    }

    /**
     * Reads the saved file and returns the value of its first field. For example,
     * "a:123|b:xyz|c:2" gives "123". It returns null when the file is absent or the text is not
     * exactly three fields. It also returns null when the first field does not split on ':' into
     * exactly two parts, so a value that itself contains ':' yields null.
     */
    public String getStoredUserId(Context context) {
        String cipherText = SdCardFileUtils.readFile(context, this.saveFolder,
            saveFileName);
        if (cipherText == null) {
            return null;
        }
        // If decryption throws, the raw file text is parsed as if it were plain.
        String plainText = cipherText;
        try {
            plainText = AES.decrypt("<AES_KEY>", cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] values = plainText.split("\\|");
        return values.length == 3 && values[0].split("\\:").length == 2 ? values[0]
            .split("\\:")[1] : null;
    }

    /**
     * Token of the cached record, which is the auth cookie saveLoginRecord stored.
     */
    public String getCachedAuthCookie(Context context) {
        com.iqiyi.gamesdk.cache.sdcard.UserInfo userCache =
            DataFileManager.getInstance(context).getUserInfo();
        return userCache == null ? null : userCache.getToken();
    }


    /**
     * Same parsing as getStoredUserId, returning the second field's value.
     */
    public String getStoredAuthCookie(Context context) {
        String cipherText = SdCardFileUtils.readFile(context, this.saveFolder,
            saveFileName);
        if (cipherText == null) {
            return null;
        }
        String plainText = cipherText;
        try {
            plainText = AES.decrypt("<AES_KEY>", cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] values = plainText.split("\\|");
        return values.length == 3 && values[1].split("\\:").length == 2 ? values[1]
            .split("\\:")[1] : null;
    }

    /**
     * Parses the source number saveLoginRecord put in the userName field; -1 when there is no
     * record. Non-numeric text throws NumberFormatException, which is not caught here.
     */
    public int getCachedUserType(Context context) {
        com.iqiyi.gamesdk.cache.sdcard.UserInfo userCache =
            DataFileManager.getInstance(context).getUserInfo();
        return userCache == null ? -1 : Integer.valueOf(userCache
            .getUserName());
    }

    /**
     * Third field's value parsed as an int; -1 when the file is absent or the text has the wrong
     * shape. A non-numeric value makes parseInt throw, which is not caught here.
     */
    public int getStoredLoginType(Context context) {
        String cipherText = SdCardFileUtils.readFile(context, this.saveFolder,
            saveFileName);
        if (cipherText == null) {
            return -1;
        }
        String plainText = cipherText;
        try {
            plainText = AES.decrypt("<AES_KEY>", cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] values = plainText.split("\\|");
        return values.length == 3 && values[2].split("\\:").length == 2 ? Integer
            .parseInt(values[2].split("\\:")[1]) : -1;
    }

    /**
     * Passes the code check to UserInfo.verifyPhoneCode and relays its result; a null callback is
     * allowed.
     */
    public void submitVerification(Context context, String code,
        String phone, String areaCode, final Callback<Boolean> callback) {

        UserInfo.verifyPhoneCode(context, code, phone, areaCode,
            new Listener<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onError(String reason) {
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
            });

    }

    /**
     * Relays UserInfo.exchangeAuthCode's string result; a null callback is allowed.
     */
    public void requestToken(String userId, String password,
        String collectedInfo, final Callback<String> callback) {
        UserInfo.exchangeAuthCode(userId, password, collectedInfo,
            new Listener<String>() {

                @Override
                public void onSuccess(String data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onError(String reason) {
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
            });
    }

    /**
     * The phone and the verification code are encrypted with PsdkEncrypt before
     * UserInfo.updatePassword is called. The callback must be non-null.
     */
    public void checkCellphone(final Context context,
        String areaCode,
        String cellphone,
        String verificationCode,
        String vcode,
        final Callback<Boolean> callback) {
        String encryptedCellphone = PsdkEncrypt.encrypt(cellphone);
        String encryptedCode = PsdkEncrypt.encrypt(verificationCode);
        UserInfo.getInstance()
            .updatePassword(context, areaCode, encryptedCellphone, encryptedCode,
                vcode, new Listener<Boolean>() {

                    @Override
                    public void onSuccess(Boolean data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onError(String reason) {
                        callback.onFailure(reason);
                    }
                });
    }

    public boolean isLoginFinished() {
        return loginFinished;
    }

    /**
     * getUserSession, getCurrentUser and getUser all return the same UserInfo singleton.
     */
    public UserInfo getUserSession() {
        return UserInfo.getInstance();
    }

    public UserInfo getCurrentUser() {
        return UserInfo.getInstance();
    }

    public UserInfo getUser() {
        return UserInfo.getInstance();
    }

    /**
     * Clears the login flag, then resets the UserInfo singleton and calls EventDispatcher.clear.
     * The SD-card records are not touched here.
     */
    public void logout() {
        loginFinished = false;
        UserInfo.getInstance().reset();
        EventDispatcher.getInstance().clear();
    }

    /**
     * needBindPhone becomes true only for a guest login without a phone. For example, guest with
     * an empty phone gives true; guest with a phone, or a non-guest, gives false.
     */
    public void setLoggedIn(boolean guestLogin) {
        this.guestLogin = guestLogin;
        String phone = getUserSession().getPhone();
        needBindPhone = guestLogin && StringUtils2.isEmpty(phone);
    }

    public int getLoginType() {
        return loginMode;
    }

    public void setLoginType(int loginMode) {
        this.loginMode = loginMode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Returns needBindPhone as set by setLoggedIn, so true means a guest with no phone.
     */
    public boolean isPhoneVerified() {
        return needBindPhone;
    }

    /**
     * Returns the guestLogin flag passed to setLoggedIn.
     */
    public boolean isLoggedIn() {
        return guestLogin;
    }

    /**
     * Sends a one-off online-time beacon for the current user and game to the stat host. The
     * answer is only logged, and nothing is returned to the caller.
     */
    public void sendHeartbeat(Context context) {
        String channels = AppConfig.getInstance().getChannels();
        if (TextUtils.isEmpty(channels)) {
            // When AppConfig has no channels, they are read from the "channel" preferences and
            // written back to AppConfig for later calls.
            channels = context.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("channel_id", "");
            AppConfig.getInstance().setChannels(channels);
        }
        // first listed channel other than the default "pps_game"
        String channel = "";
        if (!TextUtils.isEmpty(channels)) {
            // For example, "pps_game,abc,def" gives "abc"; "pps_game" alone leaves channel "".
            for (String item : channels.split(",")) {
                if (!TextUtils.isEmpty(item) && !"pps_game".equals(item)) {
                    channel = item;
                    break;
                }
            }
        }
        LogUtil.d("userOnlineHeartbeat", "channels=" + channels + "//channel=" + channel);
        // SdkConfig.init runs before statHost is read for the request.
        SdkConfig.init();
        Map<String, String> requestParams = new HashMap<String, String>();
        String uid = UserInfo.getInstance().getUid();
        String gameId = AppConfig.getInstance().getGameId();
        String deviceId = DeviceInfo.getDeviceId(context);
        requestParams.put("project", "user_online_time");
        requestParams.put("user_id", uid == null ? "" : uid);
        requestParams.put("game_id", gameId == null ? "" : gameId);
        requestParams.put("source", channel);
        requestParams.put("terminal", "1");
        // Time in whole seconds since the epoch.
        requestParams.put("addtime", "" + System.currentTimeMillis() / 1000L);
        requestParams.put("device_id", deviceId == null ? "" : deviceId);
        // The hash covers the project name, uid and game id joined with no separator. The fixed
        // suffix is appended after hashing and is not part of the hash input. A null uid or game
        // id enters the hash as "null", unlike the params, which send "".
        requestParams.put("sign", SignUtil.hash("user_online_time" + UserInfo.getInstance().getUid()
            + AppConfig.getInstance().getGameId()) + "<SIGN_SALT>");
        ApiClient.create(SdkConfig.statHost).withService()
            .get("stat.gif", requestParams, new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    LogUtil.d("userOnlineHeartbeat", "msg=" + e.message);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    LogUtil.d("userOnlineHeartbeat", "response=" + result);
                }
            });
    }

    /**
     * Device login. loginSource is set to the phone number itself, and the guest-register report
     * is sent right after finishLogin starts, without waiting for it.
     */
    public void loginByPhone(final Context context, String cellphone,
        String verificationCode, final Callback<Boolean> callback) {
        this.loginSource = cellphone;
        UserInfo.getInstance().loginByDevice(context, cellphone,
            verificationCode, new Listener<UserInfo>() {

                @Override
                public void onSuccess(UserInfo data) {
                    finishLogin(context, data, callback);
                    if (enabled) {
                        StatReporter.getInstance(context)
                            .reportGuestRegister();
                    }
                }

                @Override
                public void onError(String reason) {
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
            });
    }

    /**
     * Relays UserInfo.loadCloudSettings' Boolean result; a null callback is allowed.
     */
    public void checkIdVerified(Context context,
        final Callback<Boolean> callback) {
        UserInfo.getInstance().loadCloudSettings(context,
            new Listener<Boolean>() {

                @Override
                public void onSuccess(Boolean data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onError(String reason) {
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
            });

    }

    /**
     * Delegates to UserInfo.checkIdVerified and relays its Boolean result; a null callback is
     * allowed.
     */
    public void checkPhoneVerified(Context context,
        final Callback<Boolean> callback) {
        UserInfo.getInstance().checkIdVerified(context,
            new Listener<Boolean>() {

                @Override
                public void onSuccess(Boolean data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onError(String reason) {
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
            });
    }

    /**
     * Relays UserInfo.verifyRealName for the given name and ID number; a null callback is allowed.
     */
    public void verifyIdCard(Context context, String name,
        String idCardNumber, final Callback<Boolean> callback) {
        UserInfo.getInstance().verifyRealName(context, name, idCardNumber,
            new Listener<Boolean>() {

                @Override
                public void onSuccess(Boolean data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onError(String reason) {
                    if (callback != null) {
                        callback.onFailure(reason);
                    }
                }
            });
    }

    /**
     * The Boolean from verifyToken is dropped: any success reaches the caller as the string
     * "true". The callback must be non-null.
     */
    public void checkAuthCookie(Context context,
        String code,
        String vcode,
        final Callback<String> callback) {

        UserInfo.getInstance().verifyToken(context, code, vcode,
            new Listener<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    callback.onSuccess("true");
                }

                @Override
                public void onError(String reason) {
                    callback.onFailure(reason);
                }
            });
    }

    /**
     * Relays UserInfo.fetchToken's string; the callback must be non-null.
     */
    public void fetchAuthCookie(Context context,
        final Callback<String> callback) {
        UserInfo.getInstance().fetchToken(context, new Listener<String>() {

            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(String reason) {
                callback.onFailure(reason);
            }
        });
    }

    /**
     * Token login through UserInfo.loginByToken, finishing in finishLogin. loginSource is not
     * changed here.
     */
    public void loginByAuthCookie(final Context context, String uid,
        final Callback<Boolean> callback) {
        UserInfo.getInstance().loginByToken(context, uid,
            new Listener<UserInfo>() {

                @Override
                public void onSuccess(UserInfo data) {
                    finishLogin(context, data, callback);
                }

                @Override
                public void onError(String reason) {
                    callback.onFailure(reason);
                }
            });
    }


    /**
     * Whether the account has an ID card on the server: true only for code A00000 with a
     * non-empty data.id_card. Any other answer, or one that cannot be read, is false; a failed
     * request reaches onFailure.
     */
    public void fetchIdCardInfo(Context context,
        final Callback<Boolean> callback) {
        // The current session's cookie is sent as is, even when it is null.
        String authcookie = getUserSession().getAuthCookie();
        Map<String, String> params = new HashMap<String, String>();
        params.put("authcookie", authcookie);
        params.put("agenttype", SdkConfig.agentType);
        ApiClient.create(SdkConfig.apiHost).withService()
            .post(SdkConfig.idVerifyPath, params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                if (callback != null) {
                    String errorMessage = e.message;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "login fail";
                    }
                    callback.onFailure(errorMessage);
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A null or empty answer counts as "no ID card" rather than as an error.
                    if (result == null || result.toString().equals("")) {
                        callback.onSuccess(false);
                        return;
                    }
                    // A missing "code" throws JSONException, which the catch below turns into
                    // false. The same happens for a missing "data" under A00000.
                    String code = result.getString("code");
                    if ("A00000".equals(code)) {
                        JSONObject data = result.getJSONObject("data");
                        if (data != null && data.has("id_card")) {
                            String idCardInfo = data.getString("id_card");
                            if (StringUtils2.isEmpty(idCardInfo)) {
                                if (callback != null) {
                                    callback.onSuccess(false);
                                }
                            } else {
                                // The ID card is stored on the session only when it is non-empty.
                                getUserSession().setIdCard(idCardInfo);
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(false);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onSuccess(false);
                    }
                }

            }
        });
    }

    public boolean isIdVerifyPassed() {
        return idVerifyPassed;
    }

    public void setIdVerifyPassed(Boolean passed) {
        idVerifyPassed = passed;
    }

    public boolean isPhoneVerifyPassed() {
        return phoneVerifyPassed;
    }

    public void setPhoneVerifyPassed(boolean phoneVerifyPassed) {
        this.phoneVerifyPassed = phoneVerifyPassed;
    }

    /**
     * Requests an SMS code through the passport API. The request carries the QC005 nonce, a
     * signature, and the qd_sc value produced from that signature. A failure is retried once
     * through handleRequestError. A successful answer is returned with is_ha, dns_ip, ha_failcode
     * and ha_ip added.
     */
    public void requestSmsCode(final Context context,
        final String requestType,
        final String cellphoneNumber,
        final String authCookie,
        final String area_code,
        final String vcode,
        final ResultCallback<JSONObject> callback) {

        String encryptValue = PsdkEncrypt.encrypt(cellphoneNumber);

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("requestType", requestType);
        requestParams.put("cellphoneNumber", encryptValue);
        if (!TextUtils.isEmpty(authCookie)) {
            requestParams.put("authcookie", authCookie);
        }
        requestParams.put("serviceId", "1");
        requestParams.put("area_code", area_code);
        requestParams.put("agenttype", SdkConfig.agentType);
        String nonce = "";
        // Reuses the nonce buildSignedUrl stored in UserInfo.requestNonce, so both requests send
        // the same QC005. Without it, a fresh device id plus millisecond time is used.
        if (TextUtils.isEmpty(UserInfo.requestNonce)) {
            nonce = DeviceInfo.getDeviceId(context).trim() +
                System.currentTimeMillis();
        } else {
            nonce = UserInfo.requestNonce;
        }
        requestParams.put("QC005", nonce);
        requestParams.put("ptid", SdkConfig.platformId);
        requestParams.put("vcode", vcode);
        // The signature covers every parameter added so far; qd_sc is added afterwards and is
        // computed from the signature, so it is not itself signed.
        String sign = SignUtil.sign(requestParams);

        Qidun qidun = new Qidun();
        String qd_sc = qidun.qdc(context.getApplicationContext(), sign, "gamesdk");
        requestParams.put("qd_sc", qd_sc);

        // On a first attempt clientIp is empty; on the retry it holds the IP fetched by
        // handleRequestError.
        requestConfig = new CustomDns(clientIp);
        ApiClient.create(SdkConfig.apiHost, requestConfig).withService()
            .get(SdkConfig.smsCodePath, requestParams, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                // The retry calls this method again with the same arguments. If that attempt also
                // fails, ipFetched is already true, so handleRequestError reports the error
                // instead of retrying again.
                handleRequestError(context, e, callback, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        requestSmsCode(context,
                            requestType,
                            cellphoneNumber,
                            authCookie,
                            area_code,
                            vcode,
                            callback);

                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {
                String isHa = "";
                String dnsIp = "";
                // is_ha "1" and a resolved dns_ip appear only when this answer came from the
                // retry. resolvePassportIp blocks this callback for up to 500 ms.
                if (ipFetched) {
                    isHa = "1";
                    dnsIp = resolvePassportIp();
                }

                try {
                    result.put("is_ha", isHa);
                    result.put("dns_ip", dnsIp);
                    result.put("ha_failcode", failCode);
                    // ha_ip is written before clientIp is cleared below. ha_failcode carries
                    // whatever failCode holds, and that may be null if no failure has been handled
                    // yet.
                    result.put("ha_ip", clientIp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onResult(result);
                // The retry state is reset after the callback, so the next request starts again on
                // default resolution.
                clientIp = "";
                ipFetched = false;
            }
        });
    }

    /**
     * Requests a verification code with the phone encrypted, signed and with qd_sc added. There is
     * no retry: errors go straight to the callback.
     */
    public void requestVerifyCode(final Context context,
        String authCookie,
        final String areaCode,
        final String cellphoneNumber,
        String requestType,
        final ResultCallback<JSONObject> callback) {

        Map<String, String> requestParams = new HashMap<String, String>();
        String encryptValue = PsdkEncrypt.encrypt(cellphoneNumber);
        if (!TextUtils.isEmpty(authCookie)) {
            requestParams.put("authcookie", authCookie);
        }
        requestParams.put("area_code", areaCode);
        requestParams.put("cellphoneNumber", encryptValue);
        String deviceId = DeviceInfo.getDeviceId(context);
        requestParams.put("device_id", deviceId == null ? "" : deviceId);
        requestParams.put("serviceId", "1");
        requestParams.put("requestType", requestType);
        requestParams.put("agenttype", SdkConfig.agentType);
        requestParams.put("ptid", SdkConfig.platformId);
        if (SdkConfig.language != null) {
            requestParams.put("lang", SdkConfig.language);
        }
        String sign = SignUtil.sign(requestParams);

        Qidun qidun = new Qidun();
        String qd_sc = qidun.qdc(context.getApplicationContext(), sign, "gamesdk");
        requestParams.put("qd_sc", qd_sc);

        ApiClient.create(SdkConfig.apiHost).withService()
            .get(SdkConfig.verifyCodePath, requestParams,
            new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    if (callback != null) {
                        callback.onApiError(e);
                    }
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }

                }
            });

    }

    /**
     * Like requestVerifyCode, but it carries a token and sends the device id unchecked. With a
     * null context or application context nothing is sent and the callback is never called.
     */
    public void requestBindCode(Context context,
        String cellphoneNumber,
        String areaCode,
        String requestType,
        String token,
        final ResultCallback<JSONObject> callback) {

        String encryptValue = PsdkEncrypt.encrypt(cellphoneNumber);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("area_code", areaCode);
        requestParams.put("cellphoneNumber", encryptValue);
        requestParams.put("device_id", DeviceInfo.getDeviceId(context));
        requestParams.put("serviceId", "1");
        requestParams.put("requestType", requestType);
        requestParams.put("agenttype", SdkConfig.agentType);
        requestParams.put("ptid", SdkConfig.platformId);
        if (SdkConfig.language != null) {
            requestParams.put("lang", SdkConfig.language);
        }
        requestParams.put("token", token);
        String sign = SignUtil.sign(requestParams);

        Qidun qidun = new Qidun();
        if (context != null && context.getApplicationContext() != null) {
            requestParams.put("qd_sc", qidun.qdc(context.getApplicationContext(), sign, "gamesdk"));
            ApiClient.create(SdkConfig.apiHost).withService()
                .get(SdkConfig.tokenVerifyCodePath, requestParams,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                        if (callback != null) {
                            callback.onApiError(e);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
        }
    }

    /**
     * Password-reset request. The phone is sent as given, and the password is encrypted and sent
     * only when non-empty. Unlike the other passport calls, it carries no signature or qd_sc.
     */
    public void resetPassword(Context context, String requestType,
        String cellphoneNumber,
        String areaCode,
        String authCookie,
        String authCode,
        String password,
        final ResultCallback<JSONObject> callback) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("cellphoneNumber", cellphoneNumber);
        requestParams.put("area_code", areaCode);
        requestParams.put("authcookie", authCookie);
        requestParams.put("authCode", authCode);
        requestParams.put("serviceId", "1");
        if (!TextUtils.isEmpty(password)) {
            requestParams.put("passwd", PsdkEncrypt.encrypt(password));
        }
        requestParams.put("requestType", requestType);

        requestParams.put("agenttype", SdkConfig.agentType);

        String deviceId = DeviceInfo.getDeviceId(context);
        requestParams.put("device_id", deviceId == null ? "" : deviceId);
        ApiClient.create(SdkConfig.apiHost).withService()
            .get(SdkConfig.resetPasswordPath, requestParams,
            new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    if (callback != null) {
                        callback.onApiError(e);
                    }
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
    }

    /**
     * Fetches user info for an auth cookie from the passport host. The request is signed and qd_sc
     * is added; the answer is returned as raw JSON with no retry.
     */
    public void loginWithAuthCookie(Context context, String authCookie,
        final ResultCallback<JSONObject> callback) {

        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("authcookie", authCookie);

        requestParams.put("agenttype", SdkConfig.agentType);

        requestParams.put("ptid", SdkConfig.platformId);

        String sign = SignUtil.sign(requestParams);

        Qidun qidun = new Qidun();
        String qd_sc = qidun.qdc(context.getApplicationContext(), sign, "gamesdk");
        requestParams.put("qd_sc", qd_sc);

        ApiClient.create(SdkConfig.passportHost).withService()
            .get(SdkConfig.userInfoPath, requestParams,
            new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    if (callback != null) {
                        callback.onApiError(e);
                    }
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });

    }

    /**
     * The same request as loginWithAuthCookie, answered through an ApiCallback.
     */
    public void requestUserInfo(Context context, String authCookie,
        final ApiCallback<JSONObject> callback) {
        loginWithAuthCookie(context, authCookie, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                callback.onApiError(e);
            }
        });
    }

    /**
     * The answer is the JSON text, then '|', then the response's Set-Cookie header. For example,
     * {"code":"A00000"}|name=value. When the header is absent, OkHttp's Headers.get gives null and
     * the text ends in "|null".
     */
    public void requestAuthCookie(Context context, String authCookie,
        String requestType, String authCode, String cellphoneNumber,
        String areaCode, final ResultCallback<String> callback) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("authCode", authCode);
        requestParams.put("cellphoneNumber", cellphoneNumber);
        requestParams.put("requestType", requestType);
        requestParams.put("serviceId", "1");
        requestParams.put("agenttype", SdkConfig.agentType);
        requestParams.put("area_code", areaCode);
        requestParams.put("authcookie", authCookie);
        // The client is kept in a variable so onSuccess can read the response headers of this same
        // request.
        final ApiClient client = ApiClient.create(SdkConfig.apiHost);
        client.withService().get(SdkConfig.authCookiePath, requestParams,
            new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    if (callback != null) {
                        callback.onApiError(e);
                    }
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (callback != null) {
                        Headers responseHeaders = client.getResponseHeaders();
                        callback.onResult(result + "|" +
                            responseHeaders.get("Set-Cookie"));
                    }
                }
            });
    }

    /**
     * Verifies an SMS code for a phone and area code. The request is signed and qd_sc is added;
     * the answer is returned raw with no retry.
     */
    public void verifyPhoneCode(Context context, String authcookie, String
        areaCode, String phoneNum, String code,
        final ResultCallback<JSONObject>
            callback) {

        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("cellphoneNumber", phoneNum);

        requestParams.put("area_code", areaCode);

        requestParams.put("authcookie", authcookie);

        requestParams.put("authCode", code);

        requestParams.put("serviceId", "1");

        requestParams.put("agenttype", SdkConfig.agentType);

        String deviceId = DeviceInfo.getDeviceId(context);
        requestParams.put("device_id", deviceId == null ? "" : deviceId);

        requestParams.put("ptid", SdkConfig.platformId);

        String sign = SignUtil.sign(requestParams);

        Qidun qidun = new Qidun();
        String qd_sc = qidun.qdc(context.getApplicationContext(), sign, "gamesdk");
        requestParams.put("qd_sc", qd_sc);

        ApiClient.create(SdkConfig.apiHost).withService()
            .get(SdkConfig.verifyPhoneCodePath, requestParams,
            new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    if (callback != null) {
                        callback.onApiError(e);
                    }
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });

    }

    /**
     * Sets a password with a token. The password is encrypted and sent only when non-empty. The
     * request is signed and qd_sc is added; there is no retry.
     */
    public void setPassword(Context context, String token, String
        authcookie, String password, String areacode,
        final ResultCallback<JSONObject> callback) {

        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("area_code", areacode);

        requestParams.put("authcookie", authcookie);

        requestParams.put("ptid", SdkConfig.platformId);

        requestParams.put("agenttype", SdkConfig.agentType);

        if (!TextUtils.isEmpty(password)) {
            requestParams.put("password",
                PsdkEncrypt.encrypt(password));
        }
        requestParams.put("token", token);

        String sign = SignUtil.sign(requestParams);

        Qidun qidun = new Qidun();
        String qd_sc = qidun.qdc(context.getApplicationContext(), sign, "gamesdk");
        requestParams.put("qd_sc", qd_sc);

        ApiClient.create(SdkConfig.apiHost).withService()
            .get(SdkConfig.setPasswordPath, requestParams,
            new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    if (callback != null) {
                        callback.onApiError(e);
                    }
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });

    }

    /**
     * Builds a URL and sends no request. It also stores a fresh nonce in the static
     * UserInfo.requestNonce, which requestSmsCode and registerByEmail later reuse as QC005, so
     * calling this first makes them share it.
     */
    public String buildSignedUrl(Context context, String width, String height) {

        Map<String, String> requestParams = new HashMap<String, String>();
        UserInfo.requestNonce = DeviceInfo.getDeviceId(context).trim()
            + System.currentTimeMillis();
        requestParams.put("QC005", UserInfo.requestNonce);

        requestParams.put("agenttype", SdkConfig.agentType);

        requestParams.put("ptid", SdkConfig.platformId);

        requestParams.put("width", width);

        requestParams.put("height", height);

        // Millisecond timestamp, unlike the seconds in sendHeartbeat.
        requestParams.put("timestamp", String.valueOf(System.currentTimeMillis()));

        return ApiClient.appendQuery(SdkConfig.passportHost + SdkConfig.signedUrlSuffix,
            requestParams, "UTF-8");

    }

    /**
     * Cookie login with type 0: the source comes from the cached record and loginSource becomes
     * "1".
     */
    public void loginWithCookie(Context context, String cookie, final ResultCallback<HttpResponseEntity> callback) {
        this.loginWithCookieType(context, 0, cookie, callback);
    }

    /**
     * Posts the auth cookie to the login path and, on A00000, finishes through onLoginComplete.
     * Any other code goes back to the caller as an entity. type chooses the reported source: 1
     * gives "6"/26, 2 gives "3"/29, 3 gives "7"/31, and anything else gives "1" with the source
     * taken from the cache.
     */
    public void loginWithCookieType(final Context context, final int type, final String authCookie, final ResultCallback<HttpResponseEntity> callback) {
        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("authcookie", authCookie);

        requestParams.put("business", "1");

        requestParams.put("agenttype", SdkConfig.agentType);

        requestParams.put("ptid", SdkConfig.platformId);

        if (SdkConfig.language != null) {
            requestParams.put("lang", SdkConfig.language);
        }

        requestConfig = new CustomDns(clientIp);
        ApiClient.create(SdkConfig.passportHost, requestConfig).withService()
            .post(SdkConfig.loginPath,
            requestParams, new ApiCallback<JSONObject>() {

                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    handleRequestError(context, e, callback, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean data) {
                            loginWithCookieType(context, type, authCookie, callback);
                        }

                        @Override
                        public void onApiError(ApiExceptions.ApiException e) {
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        HttpResponseEntity responseEntity = new HttpResponseEntity();
                        // A missing code or msg throws JSONException. The catch reports code 1001
                        // with the current IP details.
                        responseEntity.setCode(result.getString("code"));
                        if (result.has("data")) {
                            responseEntity.setData(result.getJSONObject("data"));
                        } else {
                            responseEntity.setData("");
                        }
                        responseEntity.setMsg(result.getString("msg"));
                        fillEntityInfo(responseEntity);
                        String code = result.getString("code");
                        if ("A00000".equals(code)) {
                            JSONObject data = result.getJSONObject("data");
                            UserInfo userInfo = UserInfo.parseUser(
                                data.getJSONObject("userinfo"),
                                authCookie, data);
                            // The default source is the one saved at the previous login, with 30
                            // turned into 28. For example, cached 30 becomes 28 and cached 2 stays
                            // 2, and then the type branch below may overwrite it. No record gives
                            // -1.
                            if (getCachedUserType(context) == 30) {
                                userInfo.setSource(28);
                            } else {
                                userInfo.setSource(getCachedUserType(context));
                            }
                            if (type == 1) {
                                loginSource = "6";
                                userInfo.setSource(26);
                            } else if (type == 2) {
                                loginSource = "3";
                                userInfo.setSource(29);
                            } else if (type == 3) {
                                loginSource = "7";
                                userInfo.setSource(31);
                            } else {
                                loginSource = "1";
                            }
                            // Only A00000 goes on to login completion; there, the callback is
                            // answered from completeLogin.
                            onLoginComplete(context, responseEntity, callback);
                        } else {
                            callback.onResult(responseEntity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onApiError(new ApiExceptions.ApiException(e, 1001, "21", clientIp,
                            getIpState(), resolvePassportIp()));
                    }
                    // The retry state is cleared after every parsed or unparseable answer, but not
                    // on the error path, which handleRequestError manages.
                    ipFetched = false;
                    clientIp = "";
                }
            });

    }

    /**
     * Email registration with loginSource "4". On A00000 the returned user gets source 27 and
     * login completion runs. Other codes come back as an entity, and failures are retried once
     * through handleRequestError.
     */
    public void registerByEmail(final Context context, final String email,
        final String pwd, final String areaCode,
        final String vcode, final ResultCallback<HttpResponseEntity> callback) {

        loginSource = "4";
        String passwdEncrypt = PsdkEncrypt.encrypt(pwd);
        // If encryption returns null, the password is sent as given.
        if (passwdEncrypt == null) {
            passwdEncrypt = pwd;
        }

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("email", email);
        requestParams.put("passwd", passwdEncrypt);
        requestParams.put("area_code", areaCode);
        requestParams.put("vcode", vcode);
        requestParams.put("agenttype", SdkConfig.agentType);

        String nonce = "";
        // Same nonce rule as requestSmsCode: the value stored by buildSignedUrl if present,
        // otherwise a fresh device id plus time.
        if (TextUtils.isEmpty(UserInfo.requestNonce)) {
            nonce = DeviceInfo.getDeviceId(context).trim() +
                System.currentTimeMillis();
        } else {
            nonce = UserInfo.requestNonce;
        }
        requestParams.put("QC005", nonce);
        requestParams.put("business", "1");
        String deviceId = DeviceInfo.getDeviceId(context).trim();
        requestParams.put("device_id", deviceId == null ? "" : deviceId);

        requestParams.put("checkExist", "1");
        requestParams.put("ptid", SdkConfig.platformId);

        if (SdkConfig.language != null) {
            requestParams.put("lang", SdkConfig.language);
        }

        requestConfig = new CustomDns(clientIp);

        ApiClient.create(SdkConfig.apiHost, requestConfig).withService()
            .post(SdkConfig.registerEmailPath,
            requestParams, new ApiCallback<JSONObject>() {

                @Override
                public void onApiError(ApiExceptions.ApiException e) {

                    handleRequestError(context, e, callback, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean data) {
                            registerByEmail(context, email, pwd, areaCode, vcode, callback);
                        }

                        @Override
                        public void onApiError(ApiExceptions.ApiException e) {

                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        String code = result.getString("code");
                        HttpResponseEntity responseEntity = new
                            HttpResponseEntity();
                        responseEntity.setCode(code);
                        if (result.has("data")) {
                            responseEntity.setData(result.getJSONObject("data"));
                        } else {
                            responseEntity.setData("");
                        }
                        responseEntity.setMsg(result.getString("msg"));

                        fillEntityInfo(responseEntity);
                        if ("A00000".equals(code)) {
                            JSONObject data = result.getJSONObject("data");
                            UserInfo userInfo = UserInfo.parseUser(
                                data.getJSONObject("userinfo"),
                                data.getString("authcookie"), data);
                            userInfo.setSource(27);
                            onLoginComplete(context, responseEntity, callback);
                        } else {
                            if (callback != null) {
                                callback.onResult(responseEntity);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onApiError(new ApiExceptions.ApiException(e, 1001, "21",
                                clientIp, getIpState(), resolvePassportIp()));
                        }
                    }
                    ipFetched = false;
                    clientIp = "";
                }
            });

    }

    /**
     * Third-party login: the external account fields go to the API, and on A00000 the returned
     * cookie is used in loginWithCookieType with type 2. Source becomes 29 and loginSource "3".
     * Failures are retried once through handleRequestError.
     */
    public void thirdPartyLogin(final Context context, final String appId,
        final String source, final String ouid, final String atoken, final String expire,
        final String ptId, final ResultCallback<HttpResponseEntity> callback) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("source", source);
        requestParams.put("ouid", ouid);
        requestParams.put("atoken", atoken);
        requestParams.put("expire", expire);
        requestParams.put("union_app", appId);
        requestParams.put("agenttype", SdkConfig.agentType);

        String deviceId = DeviceInfo.getDeviceId(context);
        requestParams.put("device_id", deviceId == null ? "" : deviceId);

        requestConfig = new CustomDns(clientIp);
        ApiClient.create(SdkConfig.apiHost, requestConfig).withService()
            .post(SdkConfig.thirdPartyLoginPath, requestParams, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException e) {

                handleRequestError(context, e, callback, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        thirdPartyLogin(context, appId, source, ouid, atoken, expire, ptId, callback);
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {

                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The retry state is cleared before the chained cookie login, so that login starts
                // on default resolution with a fresh retry budget.
                ipFetched = false;
                clientIp = "";
                try {
                    String code = result.getString("code");
                    HttpResponseEntity response = new HttpResponseEntity();
                    response.setCode(code);
                    if (result.has("data")) {
                        response.setData(result.getJSONObject("data"));
                    } else {
                        response.setData("");
                    }
                    response.setMsg(result.getString("msg"));

                    fillEntityInfo(response);
                    if ("A00000".equals(code)) {

                        String authCookie = result.getJSONObject("data").getString("authcookie");
                        loginWithCookieType(context, 2,
                            authCookie, new ResultCallback<HttpResponseEntity>() {
                                @Override
                                public void onResult(HttpResponseEntity data) {
                                    // The chained cookie login's result or error is passed
                                    // straight to this method's caller.
                                    callback.onResult(data);
                                }

                                @Override
                                public void onApiError(ApiExceptions.ApiException e) {
                                    callback.onApiError(e);
                                }
                            });

                    } else {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // This parse failure uses the short ApiException constructor, without the
                        // IP details the other login paths attach.
                        callback.onApiError(new ApiExceptions.ApiException(e, 1001));
                    }
                }

            }
        });

    }

    /**
     * Phone-plus-SMS-code login. On A00000 it records isNewUser and continues with
     * loginWithCookieType type 1, which gives source 26 and loginSource "6". Failures are retried
     * once through handleRequestError.
     */
    public void loginByPhoneCode(final Context context, final String phoneNum,
        final String areaCode, final String requestType,
        final String vcode, final ResultCallback<HttpResponseEntity> callback) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("cellphoneNumber", phoneNum);
        requestParams.put("area_code", areaCode);
        requestParams.put("requestType", requestType);
        requestParams.put("serviceId", "1");
        requestParams.put("authCode", vcode);
        requestParams.put("ptid", SdkConfig.platformId);
        requestParams.put("agenttype", SdkConfig.agentType);
        String deviceId = DeviceInfo.getDeviceId(context);
        requestParams.put("device_id", deviceId == null ? "" : deviceId);
        // QC005 here is always fresh and ignores the nonce stored by buildSignedUrl.
        requestParams.put("QC005", DeviceInfo.getDeviceId(context)
            .trim() + System.currentTimeMillis());
        String sign = SignUtil.sign(requestParams);

        Qidun qidun = new Qidun();
        String qd_sc = qidun.qdc(context.getApplicationContext(), sign, "gamesdk");
        requestParams.put("qd_sc", qd_sc);

        requestConfig = new CustomDns(clientIp);
        ApiClient.create(SdkConfig.apiHost, requestConfig).withService()
            .post(SdkConfig.phoneLoginPath, requestParams, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException e) {

                handleRequestError(context, e, callback, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        loginByPhoneCode(context, phoneNum, areaCode, requestType, vcode, callback);
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {

                    }
                });
            }

            @Override
            public void onSuccess(JSONObject result) {

                ipFetched = false;
                clientIp = "";

                try {
                    String code = result.getString("code");
                    HttpResponseEntity response = new HttpResponseEntity();
                    response.setCode(code);
                    if (result.has("data")) {
                        response.setData(result.getJSONObject("data"));
                    } else {
                        response.setData("");
                    }
                    response.setMsg(result.getString("msg"));

                    fillEntityInfo(response);

                    if ("A00000".equals(code)) {
                        JSONObject data = result.getJSONObject("data");
                        String authCookie = data.getString("authcookie");
                        // A missing isNewUser throws JSONException, and the catch below reports
                        // that as an error.
                        boolean newUser = data.getBoolean("isNewUser");
                        UserInfo.getInstance().setActive(newUser);
                        loginWithCookieType(context, 1,
                            authCookie, new ResultCallback<HttpResponseEntity>() {
                                @Override
                                public void onResult(HttpResponseEntity data) {
                                    callback.onResult(data);
                                }

                                @Override
                                public void onApiError(ApiExceptions.ApiException e) {
                                    callback.onApiError(e);
                                }
                            });
                    } else {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onApiError(new ApiExceptions.ApiException(e, 1001, "21",
                            clientIp, getIpState(), resolvePassportIp()));
                    }
                }

            }
        });

    }

    /**
     * Public entry to completion for the ResultCallback-based logins. It queries booking status
     * without a callback, then hands the singleton user to completeLogin.
     */
    public void onLoginComplete(final Context context, final HttpResponseEntity entity,
        final ResultCallback<HttpResponseEntity> callback) {
        UserInfo userInfo = UserInfo.getInstance();
        AppConfig.getInstance().queryBookingStatus(userInfo.getUid(), null);
        completeLogin(context, entity, callback, userInfo);
    }

    /**
     * Mirrors finishLogin for ResultCallback callers: refresh, key fetch, record save, flag reset,
     * then the real-name check with toast type 1. A key-fetch error becomes an ApiException with
     * detail "22".
     */
    private void completeLogin(final Context context, final HttpResponseEntity entity,
        final ResultCallback<HttpResponseEntity> callback, final UserInfo userInfo) {
        refreshAccount(context, null);
        UserInfo.getInstance().fetchLoginKey(context, new Listener<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo data) {
                if (data != null) {
                    loginFinished = true;
                    saveLoginRecord(context, data);
                    idVerifyPassed = true;
                    phoneVerifyPassed = true;
                    checkRealName(context, 1, userInfo, data, new Runnable() {
                        @Override
                        public void run() {
                            // The original login entity reaches the caller once checkRealName runs
                            // done, including when the check then rejects the user through event
                            // 201.
                            callback.onResult(entity);
                        }
                    });
                }
            }

            @Override
            public void onError(String reason) {
                String[] reasons;
                String errMsg = "";
                int errCode = -1;
                try {
                    // The error reason has the form "message-code". For example, "expired-403"
                    // gives message "expired" and code 403. Text without '-', a non-numeric code
                    // or a null reason falls back to "" and -1.
                    reasons = reason.split("-");
                    errMsg = reasons[0];
                    errCode = Integer.valueOf(reasons[1]);
                } catch (Exception e) {
                    errMsg = "";
                    errCode = -1;
                    e.printStackTrace();
                }
                callback.onApiError(new ApiExceptions.ApiException(new Throwable(errMsg), errCode, "22"));
            }
        });
    }

    /**
     * Shows a greeting toast ending in the user's display name; toastType is passed straight to
     * GameToast.
     */
    private void showWelcome(Context context, int toastType, UserInfo userInfo) {
        GameToast.makeText(context, "欢迎，" + userInfo.getDisplayName(),
            toastType).show();
    }

    /**
     * The timestamp lives in a preferences file named by the current uid. The check counts as
     * expired when no time was ever saved (0) or when more time than the interval has passed. For
     * example, a 24-hour interval is 86,400,000 ms.
     */
    public boolean isIdVerifyExpired(Context context) {
        long lastIDVerifiedTime = PrefsWrapper.getInstance(context,
            getInstance().getUserSession().getUid()).getLong("LastIDVerifiedTime");
        return (lastIDVerifiedTime == 0 || System.currentTimeMillis() - lastIDVerifiedTime > SdkConfig.idVerifyIntervalHours * 60 * 60 * 1000);
    }

    /**
     * Stores the current time under the current uid's preferences for isIdVerifyExpired.
     */
    public void saveIdVerifyTime(Context context) {
        PrefsWrapper.getInstance(context, getInstance().getUserSession().getUid()).putLong(
            "LastIDVerifiedTime", System.currentTimeMillis());
    }

    /**
     * Result of the launch licence check: 1 the game may run, 0 not.
     */
    public void setLaunchAuthResult(int launchAuthResult) {
        this.launchAuthResult = launchAuthResult;
    }

    /**
     * Status code of the last launch licence answer; 0 while a check runs.
     */
    public int getVipStatusCode() {
        return vipStatusCode;
    }

    public void setVipStatusCode(int vipStatusCode) {
        this.vipStatusCode = vipStatusCode;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Refreshes session user info, then loads the game user info whether or not the refresh
     * succeeded.
     */
    public void refreshAccount(final Context context, final ResultCallback<Boolean> callback) {
        SessionInfo.getInstance().fetchUserInfo(new SuccessCallback<HttpResponseEntity>() {
            @Override
            public void onSuccess(HttpResponseEntity data) {
                loadGameUserInfo(context, callback);
            }

            @Override
            public void onFailure(ApiExceptions.ApiException e) {
                loadGameUserInfo(context, callback);
            }
        });
    }

    /**
     * The booking check's outcome only decides which callback method runs. Both paths mark the
     * manager initialized, report loginSource and post "get_game_user_info" through a new
     * RxManager.
     */
    public void loadGameUserInfo(final Context context, final ResultCallback<Boolean> callback) {
        final RxManager rxManager = new RxManager();
        SessionInfo.getInstance().fetchBookingValid(new SuccessCallback<String>() {
            @Override
            public void onSuccess(String data) {
                setInitialized(true);
                GameActionController.getInstance().reportLoginSource(context, loginSource);
                rxManager.post("get_game_user_info", "");
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(ApiExceptions.ApiException e) {
                setInitialized(true);
                GameActionController.getInstance().reportLoginSource(context, loginSource);
                rxManager.post("get_game_user_info", "");
                if (callback != null) {
                    callback.onApiError(e);
                }
            }
        });
    }

    /**
     * Reads the "passport-{resolve-[all]}" config value, which handleRequestError uses as the
     * fallback IP. A non-A00000 code or a malformed answer yields "", not an error. A request
     * error calls the callback without a null check.
     */
    public void fetchPassportConfig(final ResultCallback<String> callback) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key", "passport-{resolve-[all]}");

        ApiClient.create(SdkConfig.configHost).withService()
            .get(SdkConfig.configKeyPath, requestParams,
            new ApiCallback<JSONObject>() {
                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    callback.onApiError(e);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (callback != null) {
                        try {

                            if ("A00000".equals(result.getString("code"))) {
                                String ip = result.getString("value");
                                callback.onResult(ip);
                            } else {
                                callback.onResult("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult("");
                        }
                    }
                }
            });


    }

    /**
     * Resolves the passport page host on a separate HostResolver thread and waits at most 500 ms
     * for it. It returns whatever getAddress holds then, or "" if the wait is interrupted. Callers
     * on response threads block for up to that long.
     */
    public String resolvePassportIp() {
        String ip = "";
        HostResolver resolver = new HostResolver(Uri.parse(SdkConfig.PASSPORT_PAGE_HOST).getHost());
        resolver.start();
        try {
            resolver.join(500);
            ip = resolver.getAddress();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return ip;
    }

    /**
     * Shared retry logic. Without network, the error is reported at once with code 1004. On a
     * first failure with network up, a fallback IP is fetched and checker re-runs the original
     * request. When a retry fails, the error is reported and the state is cleared.
     */
    private void handleRequestError(final Context context, final ApiExceptions.ApiException e, final ResultCallback callback, final ResultCallback<Boolean> checker) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The failure code is recorded only when the network is up; fillEntityInfo and
            // requestSmsCode copy it into later responses.
            failCode = String.valueOf(e.code);
            if (ipFetched) {
                //不是第一次，由于已经拿到NS IP，这个时候立即返回
                ipFetched = false;
                // On the failed retry the error is filled as follows: the resolved passport IP,
                // "21", request id "1", and the IP used for the retry. clientIp is cleared only
                // after being copied into the error.
                e.title = resolvePassportIp();
                e.detail = "21";
                e.requestId = "1";
                e.category = clientIp;
                clientIp = "";
                callback.onApiError(e);
            } else {
                //第一次，需要去获取IP
                fetchPassportConfig(new ResultCallback<String>() {
                    @Override
                    public void onResult(String data) {
                        // Set even when the config answer was "", so the retry still happens once,
                        // with an empty IP for CustomDns.
                        ipFetched = true;
                        clientIp = data;

                        AppLog.info("Matrix Fetch IP " + clientIp);

                        // checker re-runs the calling request method, which rebuilds requestConfig
                        // from the new clientIp.
                        checker.onResult(true);
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        // Config fetch failed, so there is no retry. The original error is
                        // reported with the resolved IP, and ipFetched stays false.
                        e.title = resolvePassportIp();
                        e.detail = "21";
                        e.requestId = "1";
                        e.category = clientIp;
                        callback.onApiError(e);
                    }
                });
            }
        } else {
            // Without network the original code is replaced by 1004 and request id "2" is set.
            // failCode is left unchanged.
            e.title = "";
            e.detail = "21";
            e.code = 1004;
            e.requestId = "2";
            e.category = clientIp;
            callback.onApiError(e);

        }

    }

    /**
     * Adds the retry details to a response entity. The DNS IP is resolved, blocking for up to 500
     * ms, and the IP is copied from clientIp only while a fetched IP is in use. The last fail code
     * is added in every case.
     */
    private void fillEntityInfo(HttpResponseEntity response) {
        String ipState = getIpState();
        response.setIsHa(getIpState());
        String nsIp = "";
        String haIp = "";

        if ("1".equals(ipState)) {
            nsIp = resolvePassportIp();
            haIp = clientIp;
        }

        response.setDnsIp(nsIp);
        response.setHaIp(haIp);
        response.setHaFailCode(failCode);

    }

    /**
     * "1" while a fetched fallback IP is in use, "2" otherwise.
     */
    private String getIpState() {
        return ipFetched ? "1" : "2";
    }

}
