/*
 * Coordinates account login for the SDK. Every entry point (token, device code, phone code, email
 * registration, third-party and union codes, cookie) ends in the same post-login sequence: it
 * saves the account, resets the ID and phone check flags, reads per-user verification preferences
 * and cloud settings, and reports a numeric result to LoginHelper. Requests go to passport and
 * game hosts through HttpClient, and most are signed with SignUtil plus a qdc value. Three fields,
 * haUsed, haIp and haFailCode, are shared by every request that can fail over. After a failure,
 * handleNetworkResult fetches an alternate IP once, the same method is called again through an
 * IpInterceptor built from that IP, and the state is cleared once a response arrives. Helper
 * methods read the saved account from an encrypted file and from SavedAccountStore.
 */
package com.iqiyi.gamesdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iqiyi.gamesdk.bean.ApiResult;
import com.iqiyi.gamesdk.callback.ExitManager;
import com.iqiyi.gamesdk.callback.RequestCallback;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.ValueCallback;
import com.iqiyi.gamesdk.log.DebugLog;
import com.iqiyi.gamesdk.log.Logger;
import com.iqiyi.gamesdk.login.account.SavedAccount;
import com.iqiyi.gamesdk.login.account.SavedAccountStore;
import com.iqiyi.gamesdk.net.DnsResolver;
import com.iqiyi.gamesdk.net.HttpClient;
import com.iqiyi.gamesdk.net.IpInterceptor;
import com.iqiyi.gamesdk.net.JsonCallback;
import com.iqiyi.gamesdk.net.error.HttpError;
import com.iqiyi.gamesdk.report.ReportManager;
import com.iqiyi.gamesdk.stat.StatReporter;
import com.iqiyi.gamesdk.utils.common.FileStore;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.secure.AES;
import com.iqiyi.gamesdk.utils.crypto.Encoder;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.device.ChannelUtils;
import com.iqiyi.gamesdk.utils.device.DeviceUtils;
import com.iqiyi.gamesdk.utils.track.EventTracker;
import com.iqiyi.gamesdk.widget.Toaster;
import com.mimelin.account.GameInfoManager;
import com.mimelin.account.UserInfoManager;
import com.mimelin.sdk.utils.config.LoginHelper;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.qiyi.qidun.Qidun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance. The constructor is private, and all login
 * state lives in the one instance's fields.
 */
public class LoginManager {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static LoginManager instance;

    /**
     * The ID and phone check flags start as true, and each successful login sets them back to
     * true. statEnabled is assigned only here, so the statistics flush after loginWithCode always
     * runs.
     */
    private LoginManager() {
        this.fileName = ".FileToSave";
        this.folderPath = "mimelin/.FolderToSave";
        this.dataPath = "iqiyigame/.data";
        this.idCheckNeeded = true;
        this.phoneCheckNeeded = true;
        this.statEnabled = true;
    }

    /**
     * Lazily builds the single instance. There is no locking, so the instance is meant to be
     * reached through this method rather than constructed.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Set to true only inside the checkLogin success paths of onLoginSuccess and finishLogin, and
     * set to false by logout.
     */
    public boolean loggedIn = false;
    /**
     * Both values are written only by setVerifyState. needVerify is derived from the flag passed
     * in and the current phone number.
     */
    private boolean verifyChecked;
    private boolean needVerify;
    private boolean idCheckNeeded;
    private boolean phoneCheckNeeded;
    private boolean realNameChecked;
    /**
     * haUsed is true from the moment a fallback IP has been fetched until the next response clears
     * it. getLoginFlag turns it into "1" or "2" for the diagnostics attached to results and
     * errors.
     */
    private boolean haUsed;
    private String haIp;
    /**
     * Holds the HTTP error code, as a string, of the failure that last started fallback handling.
     * It is assigned only in handleNetworkResult and is never reset in this class, so later
     * results still carry the last failure code.
     */
    private String haFailCode;
    /**
     * Rebuilt from the current haIp before each request that can fail over. The first attempt
     * therefore gets an interceptor with an empty IP, and the retry gets one with the fetched IP.
     */
    private IpInterceptor requestHelper;
    private final String fileName;
    public final String folderPath;
    public final String dataPath;
    /**
     * A short code that names which kind of login is in progress. checkUserStatus sends it to
     * ReportManager, so every entry point must set it before the post-login sequence reaches
     * refreshUserInfo.
     */
    private String loginType;
    /**
     * Decides whether loginWithCode flushes StatReporter after a successful device login.
     */
    private boolean statEnabled;

    public boolean isStatEnabled() {
        return this.statEnabled;
    }

    /**
     * Sets loginType to "3" before the request, so that the report made later by checkUserStatus
     * names this login kind. UserManager.handleCookieLogin runs the request. Success moves into
     * the shared post-login sequence, and errors pass their code to the callback only when one was
     * given.
     */
    public void loginWithToken(final Context context, final int cookieType, final JSONObject data,
                               final String userId, final ValueCallback<Boolean> callback) {
        this.loginType = "3";
        UserManager.getInstance().handleCookieLogin(context, cookieType, data, userId, new RequestCallback<UserManager>() {
            @Override
            public void onSuccess(UserManager user) {
                LoginManager.this.onLoginSuccess(context, user, callback);
            }

            @Override
            public void onError(String code) {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    /**
     * Runs after any UserManager-based login succeeds. It starts a user-info refresh and a booking
     * check, then waits for checkLogin and decides which result code LoginHelper gets: 1 when both
     * verification flags are already stored for this user, 203 after the cloud-settings and ID
     * checks, or 201 followed by an exit when an ID bind is forced and no ID card is found. A null
     * user starts nothing, and the callback is not called.
     */
    private void onLoginSuccess(final Context context, final UserManager user, final ValueCallback<Boolean> callback) {
        if (user != null) {
            // Runs in parallel with checkLogin and passes no callback. It ends in checkUserStatus,
            // which reports the login using whatever loginType was set before this point.
            this.refreshUserInfo(context, null);
            GameInfoManager.getInstance().checkBooking(user.getUserId(), null);
            UserManager.getInstance().checkLogin(context, new RequestCallback<UserManager>() {
                @Override
                public void onSuccess(UserManager loadedUser) {
                    if (loadedUser != null) {
                        LoginManager.this.loggedIn = true;
                        LoginManager.this.applyUserInfo(context, loadedUser);
                        // Both check flags go back to true on every login. Later branches may turn
                        // them off: phoneCheckNeeded when the stored verification flags are
                        // incomplete, idCheckNeeded when the ID check finds no card.
                        LoginManager.this.idCheckNeeded = true;
                        LoginManager.this.phoneCheckNeeded = true;
                        // The short path needs two preference flags, both keyed by user id: one in
                        // the IDVERIFY store and one in the PHONE_VERIFY store. If either is
                        // missing or false, the code takes the cloud-settings branch below.
                        if (PrefsWrapper.getInstance(context, "IDVERIFY").getBoolean(user.getUserId())
                                && PrefsWrapper.getInstance(context, "PHONE_VERIFY").getBoolean(user.getUserId())) {
                            // When the config does not require ID verification, the welcome toast
                            // and result 1 follow at once. Otherwise checkIdCard runs first, but
                            // both of its outcomes lead to the same welcome and result 1, so the
                            // check only has the side effect of storing the ID card on the user.
                            if (!SdkConfig.idVerifyRequired) {
                                LoginManager.this.showWelcome(context);
                                callback.onSuccess(true);
                                LoginHelper.getInstance().notifyResult(1, loadedUser);
                            } else {
                                LoginManager.this.checkIdCard(context, new ValueCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        LoginManager.this.showWelcome(context);
                                        callback.onSuccess(true);
                                        LoginHelper.getInstance().notifyResult(1, loadedUser);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        LoginManager.this.showWelcome(context);
                                        callback.onSuccess(true);
                                        LoginHelper.getInstance().notifyResult(1, loadedUser);
                                    }
                                });
                            }
                        } else {
                            // Cleared before cloud settings load, so the phone check is marked as
                            // already handled for this session on this branch whatever the
                            // settings say.
                            LoginManager.this.phoneCheckNeeded = false;
                            UserManager.getInstance().loadCloudSettings(context, new RequestCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    // An ID check runs only when a force-bind setting is on and
                                    // either this user has no stored IDVERIFY flag or verification
                                    // is always required. For example, with forceIdBind true,
                                    // IDVERIFY stored true and idVerifyRequired false, the check
                                    // is skipped and the result is 203.
                                    if ((SdkConfig.forcePhoneBind || SdkConfig.forceIdBind)
                                            && (!PrefsWrapper.getInstance(context, "IDVERIFY").getBoolean(user.getUserId())
                                            || SdkConfig.idVerifyRequired)) {
                                        LoginManager.this.checkIdCard(context, new ValueCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean result) {
                                                // A true result stores the IDVERIFY flag, so the
                                                // next login of the same user can take the short
                                                // path if PHONE_VERIFY is also set. A false result
                                                // means no ID card on record: idCheckNeeded is
                                                // cleared, LoginHelper gets 201 with no user, and
                                                // ExitManager.exit runs after the callback has
                                                // already received success.
                                                if (result) {
                                                    String id = user.getUserId();
                                                    PrefsWrapper.getInstance(context, "IDVERIFY").putBoolean(id, true);
                                                    callback.onSuccess(true);
                                                    LoginHelper.getInstance().notifyResult(203, loadedUser);
                                                } else {
                                                    LoginManager.this.idCheckNeeded = false;
                                                    callback.onSuccess(true);
                                                    LoginHelper.getInstance().notifyResult(201, null);
                                                    ExitManager.getInstance().exit();
                                                }
                                            }

                                            // A failed ID-card request does not block login. It is
                                            // reported as 203, the same as a passed check, and no
                                            // IDVERIFY flag is stored.
                                            @Override
                                            public void onError(String code) {
                                                callback.onSuccess(true);
                                                LoginHelper.getInstance().notifyResult(203, loadedUser);
                                            }
                                        });
                                    } else {
                                        callback.onSuccess(true);
                                        LoginHelper.getInstance().notifyResult(203, loadedUser);
                                    }
                                }

                                @Override
                                public void onError(String code) {
                                    callback.onSuccess(true);
                                    LoginHelper.getInstance().notifyResult(203, loadedUser);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // checkLogin errors arrive as "code-detail". Only the part before the first
                    // dash goes to the callback, so "E1-42" becomes "E1". A null message throws
                    // inside the try and is turned into an empty code.
                    String code;
                    try {
                        code = message.split("-")[0];
                    } catch (Exception e) {
                        code = "";
                        e.printStackTrace();
                    }
                    callback.onError(code);
                }
            });
        }
    }

    /**
     * Saves the logged-in account to SavedAccountStore under a display name that depends on the
     * login type, and stores the type as a decimal string so getSavedLoginType can parse it back.
     * Types 0, 26, 27 and 31 prefer phone, then email, then user name. The second group always
     * uses the user name. Types 20, 28 and 30 use phone, then user name. Any other type, such as
     * 1032 or 1033 from loginWithCookieType, saves nothing and leaves the OAuth preferences
     * untouched.
     */
    private void applyUserInfo(Context context, UserManager user) {
        switch (user.getLoginType()) {
            case 0:
            case 26:
            case 27:
            case 31:
                String accountName;
                // A phone value counts as missing when it is empty or is the literal text "NULL"
                // or "null", so a server value serialized as text is not shown as an account name.
                if (!TextUtils.isEmpty(user.getPhone()) && !user.getPhone().equals("NULL") && !user.getPhone().equals("null")) {
                    accountName = user.getPhone();
                } else {
                    if (!StringUtils2.isEmpty(user.getEmail())) {
                        accountName = user.getEmail();
                    } else {
                        accountName = user.getUserName();
                    }
                }
                SavedAccount saved = new SavedAccount();
                saved.setName(accountName);
                saved.setToken(user.getAuthCookie());
                saved.setLoginType(String.valueOf(user.getLoginType()));
                SavedAccountStore.getInstance(context).save(saved);
                // Clears the OAuth preferences after every save, so only the newest login's data
                // remains.
                this.clearOauthPrefs(context);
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
                SavedAccount saved1 = new SavedAccount();
                saved1.setName(user.getUserName());
                saved1.setToken(user.getAuthCookie());
                saved1.setLoginType(String.valueOf(user.getLoginType()));
                SavedAccountStore.getInstance(context).save(saved1);
                this.clearOauthPrefs(context);
                break;
            case 20:
            case 28:
            case 30:
                SavedAccount saved2 = new SavedAccount();
                String fakeAccount;
                if (!TextUtils.isEmpty(user.getPhone()) && !user.getPhone().equals("NULL") && !user.getPhone().equals("null")) {
                    fakeAccount = user.getPhone();
                } else {
                    fakeAccount = user.getUserName();
                }
                saved2.setName(fakeAccount);
                saved2.setToken(user.getAuthCookie());
                saved2.setLoginType(String.valueOf(user.getLoginType()));
                SavedAccountStore.getInstance(context).save(saved2);
                this.clearOauthPrefs(context);
                break;
            default:
                break;
        }
    }

    /**
     * Empties the whole OAuth login preferences file instead of removing single keys. commit
     * writes synchronously, so the file is cleared before applyUserInfo returns.
     */
    private void clearOauthPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TENCENT_OAUTH_LOGIN_SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns null when no history has been stored at all. Otherwise it splits the stored text on
     * the separator character and keeps at most the last five items, listed from the final entry
     * in the text backwards. With seven items i0 to i6, two are removed from the front and the
     * result is i6, i5, i4, i3, i2.
     */
    public List<String> getHistoryAccounts(Context context) {
        String raw = FileStore.readHistory(context);
        if (raw == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        String[] items = raw.split("\u2211");
        for (int i = 0; i < items.length; i++) {
            list.add(items[i]);
        }
        // Keep only the five most recent entries.
        if (items.length >= 6) {
            // Removes from index 0 each time, so the earliest items in the text drop out and the
            // last five remain in their original order until the reverse.
            for (int j = 0; j < items.length - 5; j++) {
                list.remove(0);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Reads the account that applyUserInfo saved. Returns null when the store has nothing.
     */
    public String getSavedUsername(Context context) {
        SavedAccount saved = SavedAccountStore.getInstance(context).load();
        return saved == null ? null : saved.getName();
    }

    /**
     * Reads the separate encrypted account file under folderPath and fileName. After decryption it
     * expects exactly three "|"-separated fields, each written as "key:value", and returns the
     * value of the first. For "a:b|c:d|e:f" it returns "b". Any other field count, or a field with
     * more or fewer than one colon, gives null.
     */
    public String getSavedAccount(Context context) {
        String content = FileStore.readFile(context, this.folderPath, this.fileName);
        if (content == null) {
            return null;
        }
        try {
            content = AES.decrypt("YOUR_FILE_KEY", content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The bar is escaped because String.split takes a regular expression, in which an
        // unescaped "|" matches the empty string.
        String[] parts = content.split("\\|");
        if (parts.length == 3) {
            String[] nameParts = parts[0].split("\\:");
            if (nameParts.length == 2) {
                return nameParts[1];
            }
        }
        return null;
    }

    public String getSavedToken(Context context) {
        SavedAccount saved = SavedAccountStore.getInstance(context).load();
        return saved == null ? null : saved.getToken();
    }

    /**
     * Same file layout as getSavedAccount, but returns the value of the second "key:value" field.
     * In "a:b|c:d|e:f" that is "d".
     */
    public String getSavedPassword(Context context) {
        String content = FileStore.readFile(context, this.folderPath, this.fileName);
        if (content == null) {
            return null;
        }
        try {
            content = AES.decrypt("YOUR_FILE_KEY", content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String[] parts = content.split("\\|");
        if (parts.length == 3) {
            String[] pwParts = parts[1].split("\\:");
            if (pwParts.length == 2) {
                return pwParts[1];
            }
        }
        return null;
    }

    /**
     * Returns -1 when nothing is saved. Otherwise it parses the string that applyUserInfo stored
     * with String.valueOf, so a saved type 30 comes back as 30. loginWithCookieType relies on this
     * value to map 30 to 28.
     */
    public int getSavedLoginType(Context context) {
        SavedAccount saved = SavedAccountStore.getInstance(context).load();
        return saved == null ? -1 : Integer.valueOf(saved.getLoginType()).intValue();
    }

    /**
     * Uses the third field of the encrypted file. "a:b|c:d|e:7" gives 7, and a file with a
     * different layout gives -1.
     */
    public int getSavedUserType(Context context) {
        String content = FileStore.readFile(context, this.folderPath, this.fileName);
        if (content == null) {
            return -1;
        }
        try {
            content = AES.decrypt("YOUR_FILE_KEY", content);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String[] parts = content.split("\\|");
        if (parts.length == 3) {
            String[] typeParts = parts[2].split("\\:");
            if (typeParts.length == 2) {
                return Integer.parseInt(typeParts[1]);
            }
        }
        return -1;
    }

    /**
     * Forwards to the static UserManager.verifySmsCode and passes the outcome through unchanged. A
     * null callback is allowed and drops the result.
     */
    public void submitCode(Context context, String token, String code, String content,
                           final ValueCallback<Boolean> callback) {
        UserManager.verifySmsCode(context, token, code, content, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Forwards to UserManager.requestVerifyToken and returns the token string it produces. A null
     * callback is allowed.
     */
    public void fetchString(final String phone, String type, String scene, final ValueCallback<String> callback) {
        UserManager.requestVerifyToken(phone, type, scene, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Both passwords go through Encoder before leaving this class, so UserManager.changePassword
     * only ever receives encoded values.
     */
    public void updatePassword(final Context context, String phone, String oldPwd, String newPwd, String token,
                               final ValueCallback<Boolean> callback) {

        String encodedOld = Encoder.encode(oldPwd);
        String encodedNew = Encoder.encode(newPwd);

        UserManager.getInstance().changePassword(context, phone, encodedOld, encodedNew, token, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    /**
     * Always returns the UserManager singleton, even when loggedIn is false. The returned object
     * holds whatever user data the last login or refresh left in it.
     */
    public UserManager getCurrentUser() {
        return UserManager.getInstance();
    }

    /**
     * Clears this class's flag first, then the user data in UserManager and the cached state in
     * LoginHelper. Check flags such as idCheckNeeded are left as they are until the next login
     * resets them.
     */
    public void logout() {
        this.loggedIn = false;
        UserManager.getInstance().logout();
        LoginHelper.getInstance().clear();
    }

    /**
     * needVerify becomes true only when verified is true and the current user has no phone number.
     * For example, setVerifyState(true) with an empty phone makes isVerifyPending true, and the
     * same call with a phone on record makes it false.
     */
    public void setVerifyState(boolean verified) {
        this.verifyChecked = verified;
        String phone = this.getCurrentUser().getPhone();
        this.needVerify = verified && StringUtils2.isEmpty(phone);
    }

    public boolean isVerifyPending() {
        return this.needVerify;
    }

    public boolean isVerifyChecked() {
        return this.verifyChecked;
    }

    /**
     * Sends a one-shot online-time statistic to the statistics host. The response is only logged,
     * and nothing is reported back to the caller.
     */
    public void sendOnlineHeartbeat(Context context) {
        String source = GameInfoManager.getInstance().getGameVersion();
        // When the game version is empty, the channel value is used in its place and written back
        // to GameInfoManager, so later calls skip this lookup.
        if (TextUtils.isEmpty(source)) {
            source = ChannelUtils.getChannel(context);
            GameInfoManager.getInstance().setGameVersion(source);
        }

        // First channel entry other than the default "pps_game".
        String channel = "";
        // The value is a comma list. The first non-empty entry other than "pps_game" wins:
        // "pps_game,abc,def" gives "abc", while "pps_game" alone or an empty value leaves the
        // channel as "".
        if (!TextUtils.isEmpty(source)) {
            String[] channels = source.split(",");
            if (channels != null && channels.length > 0) {
                int length = channels.length;
                for (int i = 0; i < length; i++) {
                    String temp = channels[i];
                    if (!TextUtils.isEmpty(temp) && !"pps_game".equals(temp)) {
                        channel = temp;
                        break;
                    }
                }
            }
        }
        Logger.log("userOnlineHeartbeat", "channels=" + source + "//channel=" + channel);

        // Called before the request so that SdkConfig.statHost and the other config fields read
        // below are filled in.
        SdkConfig.init();

        Map<String, String> params = new HashMap<>();
        String userId = UserManager.getInstance().getUserId();
        String gameId = GameInfoManager.getInstance().getGameId();
        String deviceId = DeviceUtils.getDeviceId(context);
        params.put("project", "user_online_time");
        params.put("user_id", userId == null ? "" : userId);
        params.put("game_id", gameId == null ? "" : gameId);
        params.put("source", channel == null ? "" : channel);
        params.put("terminal", "1");
        // The server expects whole seconds, so milliseconds are divided by 1000. For example,
        // 1700000000123 ms becomes "1700000000".
        params.put("addtime", System.currentTimeMillis() / 1000L + "");
        params.put("device_id", deviceId == null ? "" : deviceId);
        // The fixed suffix is added to the hash output; it is not part of the hashed text. Only
        // the project name, the user id and the game id are hashed, in that order.
        params.put("sign", SignUtil.hash("user_online_time" +
                UserManager.getInstance().getUserId() + GameInfoManager.getInstance().getGameId())
                + "YOUR_SIGN_SALT");
        HttpClient.create(SdkConfig.statHost).request().get("stat.gif", params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        Logger.log("userOnlineHeartbeat", "response=" + data);
                    }

                    @Override
                    public void onError(HttpError error) {
                        Logger.log("userOnlineHeartbeat", "msg=" + error.message);
                    }
                });
    }

    /**
     * Stores the caller's type string as loginType for the later report. The statistics flush runs
     * right after onLoginSuccess returns, while its checkLogin and cloud-settings requests are
     * still in progress.
     */
    public void loginWithCode(final Context context, String type, String code, final ValueCallback<Boolean> callback) {
        this.loginType = type;

        UserManager.getInstance().loginByDevice(context, type, code, new RequestCallback<UserManager>() {
            @Override
            public void onSuccess(UserManager user) {
                LoginManager.this.onLoginSuccess(context, user, callback);
                if (LoginManager.this.statEnabled) {
                    StatReporter.getInstance(context).flush();
                }
            }

            @Override
            public void onError(String code) {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    /**
     * Forwards to UserManager.loadCloudSettings. The settings are the same ones the post-login
     * sequence reads to decide on force binding.
     */
    public void loadCloudSettings(Context context, final ValueCallback<Boolean> callback) {
        UserManager.getInstance().loadCloudSettings(context, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Does not assign loginType, so the account-login report made later names whichever login kind
     * was set by the previous entry point.
     */
    public void loginByCookie(final Context context, String cookie, final ValueCallback<Boolean> callback) {
        UserManager.getInstance().loginByToken(context, cookie, new RequestCallback<UserManager>() {
            @Override
            public void onSuccess(UserManager user) {
                LoginManager.this.onLoginSuccess(context, user, callback);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Forwards UserManager.queryIdVerify and passes its Boolean through. A null callback is
     * allowed.
     */
    public void queryIdVerify(Context context, final ValueCallback<Boolean> callback) {
        UserManager.getInstance().queryIdVerify(context, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Sends the name and ID number through UserManager.submitRealName and passes the Boolean
     * outcome on unchanged.
     */
    public void checkRealName(Context context, String name, String idCard, final ValueCallback<Boolean> callback) {
        UserManager.getInstance().submitRealName(context, name, idCard, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Forwards UserManager.requestLoginSign. The callback is called without a null check, so
     * callers must pass one.
     */
    public void requestLoginSign(Context context, final ValueCallback<String> callback) {
        UserManager.getInstance().requestLoginSign(context, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The Boolean from UserManager is discarded, and any success reaches the caller as the string
     * "true".
     */
    public void verifyAccount(Context context, String account, String code, final ValueCallback<String> callback) {
        UserManager.getInstance().verifyAccount(context, account, code, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess("true");
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    // Reports false only when the account is known to have no ID card on record.
    public void checkIdCard(Context context, final ValueCallback<Boolean> callback) {
        // Uses the current user's auth cookie, so this check is only meaningful after a login has
        // filled in UserManager.
        String cookie = this.getCurrentUser().getAuthCookie();
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", cookie);
        params.put("agenttype", SdkConfig.agentType);
        // A POST to the configured ID-card path on the passport host, with the auth cookie and
        // agent type.
        HttpClient.create(SdkConfig.passportHost).request().post(SdkConfig.idCardPath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            // An error with an empty message is reported as "login fail", so
                            // callers always receive a non-empty text.
                            callback.onError(TextUtils.isEmpty(error.message) ? "login fail" : error.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            if (data != null && !data.toString().equals("") || callback == null) {
                                // Only a response with code "A00000" and an "id_card" field can
                                // produce false, namely when that field is empty. A non-empty
                                // value is stored on the current user and gives true. A different
                                // code, a missing field or a JSON parse error all give true, so
                                // login is never blocked in those cases.
                                if ("A00000".equals(data.getString("code"))) {
                                    JSONObject info = data.getJSONObject("data");
                                    if (info != null && info.has("id_card")) {
                                        String idCard = info.getString("id_card");
                                        if (StringUtils2.isEmpty(idCard)) {
                                            if (callback != null) {
                                                callback.onSuccess(false);
                                            }
                                        } else {
                                            // Stores the card number on the UserManager singleton,
                                            // so later readers of the current user see it without
                                            // another request.
                                            LoginManager.this.getCurrentUser().setIdCard(idCard);
                                            if (callback != null) {
                                                callback.onSuccess(true);
                                            }
                                        }
                                    } else if (callback != null) {
                                        callback.onSuccess(true);
                                    }
                                } else if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            } else {
                                callback.onSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }
                    }
                });
    }

    /**
     * Writes the flag that the post-login sequence sets to true and clears when no ID card is
     * found. It is exposed so other screens can read or change it.
     */
    public void setIdCheckNeeded(Boolean pending) {
        this.idCheckNeeded = pending;
    }

    public boolean isIdCheckNeeded() {
        return this.idCheckNeeded;
    }

    /**
     * Same flag that onLoginSuccess and finishLogin clear when the stored verification flags are
     * incomplete.
     */
    public void setPhoneCheckNeeded(boolean needed) {
        this.phoneCheckNeeded = needed;
    }

    public boolean isPhoneCheckNeeded() {
        return this.phoneCheckNeeded;
    }

    /**
     * checkUserStatus sets this to true after every user-status request, whether it succeeds or
     * fails.
     */
    public void setRealNameChecked(boolean checked) {
        this.realNameChecked = checked;
    }

    public boolean isRealNameChecked() {
        return this.realNameChecked;
    }

    /**
     * Requests an SMS code. The phone number is encoded, a nonce is attached, and the parameters
     * are signed. On network failure the whole method is called again with the same arguments
     * through a fallback IP, at most once per failure chain, and a successful response is enriched
     * with fallback diagnostics before the caller receives it.
     */
    public void sendVerifyCode(final Context context, final String requestType, final String phone,
                               final String authCookie, final String extra, final String type,
                               final ResultCallback<JSONObject> callback) {
        String account = Encoder.encode(phone);

        Map<String, String> params = new HashMap<>();
        params.put("requestType", requestType);
        params.put("cellphoneNumber", account);
        if (!TextUtils.isEmpty(authCookie)) {
            params.put("authcookie", authCookie);
        }
        params.put("serviceId", "1");
        params.put("area_code", extra);
        params.put("agenttype", SdkConfig.agentType);

        // Reuses the nonce that fetchSignedUrl stored, so this request carries the same QC005
        // value as the signed URL shown before it. Without one, a new value is built from the
        // device id followed by the current milliseconds.
        String nonceStr = UserManager.nonce;
        if (TextUtils.isEmpty(nonceStr)) {
            nonceStr = DeviceUtils.getDeviceId(context).trim() + System.currentTimeMillis();
        }
        params.put("QC005", nonceStr);

        params.put("ptid", SdkConfig.platformId);
        params.put("vcode", type);
        // The signature covers every parameter put so far, so qd_sc must be added last. Any
        // parameter added after this line would not be covered by the sign or the qd_sc derived
        // from it.
        String sign = SignUtil.sign(params);
        params.put("qd_sc", new Qidun().qdc(context.getApplicationContext(), sign, "gamesdk"));
        // On a first attempt haIp is empty. On the retry started by handleNetworkResult it holds
        // the fetched fallback IP, which sends this request through that address.
        this.requestHelper = new IpInterceptor(this.haIp);
        HttpClient.create(SdkConfig.passportHost, this.requestHelper).request().get(SdkConfig.sendCodePath,
                params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String flag = "";
                        String dnsIp = "";
                        // The fallback diagnostics are filled in only when this response came
                        // through a fallback IP. A direct success sends empty is_ha and dns_ip
                        // values but still includes the stored haFailCode and haIp.
                        if (LoginManager.this.haUsed) {
                            flag = "1";
                            dnsIp = fetchLocalIp();
                        }
                        try {
                            data.put("is_ha", flag);
                            data.put("dns_ip", dnsIp);
                            data.put("ha_failcode", LoginManager.this.haFailCode);
                            data.put("ha_ip", LoginManager.this.haIp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The callback runs before the fallback state is cleared, so it still sees
                        // the haIp used for this request. The next request then starts with a
                        // direct attempt.
                        callback.onSuccess(data);
                        LoginManager.this.haIp = "";
                        LoginManager.this.haUsed = false;
                    }

                    @Override
                    public void onError(HttpError error) {
                        // The retry callback reruns this method unchanged. Because haUsed is true
                        // during that rerun, a second failure is reported to the caller instead of
                        // starting another fallback.
                        LoginManager.this.handleNetworkResult(context, error, callback,
                                new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean response) {
                                        LoginManager.this.sendVerifyCode(context, requestType, phone, authCookie, extra, type, callback);
                                    }

                                    @Override
                                    public void onError(HttpError error) {
                                    }
                                });
                    }
                });
    }

    /**
     * Starts phone verification for the given scene. Unlike sendVerifyCode, there is no nonce and
     * no fallback retry, and errors go straight to the callback. The language is sent only when
     * the config has one, and it is included in the signature.
     */
    public void requestPhoneVerify(Context context, String authCookie, String type, String phone,
                                   String scene, final ResultCallback<JSONObject> callback) {

        Map<String, String> params = new HashMap<>();

        String account = Encoder.encode(phone);

        if (!TextUtils.isEmpty(authCookie)) {
            params.put("authcookie", authCookie);
        }
        params.put("area_code", type);
        params.put("cellphoneNumber", account);
        String deviceId = DeviceUtils.getDeviceId(context);
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("serviceId", "1");
        params.put("requestType", scene);
        params.put("agenttype", SdkConfig.agentType);
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.language != null) {
            params.put("lang", SdkConfig.language);
        }
        String sign = SignUtil.sign(params);
        params.put("qd_sc", new Qidun().qdc(context.getApplicationContext(), sign, "gamesdk"));
        HttpClient.create(SdkConfig.passportHost).request().get(SdkConfig.phoneAuthPath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Checks the token the phone-verify step returned. The device id is put without a null
     * default, unlike the neighbouring methods. If the application context is missing, the method
     * returns before any request and the callback never hears back.
     */
    public void checkPhoneCode(Context context, String phone, String areaCode, String requestType,
                               String token, final ResultCallback<JSONObject> callback) {
        String account = Encoder.encode(phone);

        Map<String, String> params = new HashMap<>();
        params.put("area_code", areaCode);
        params.put("cellphoneNumber", account);
        params.put("device_id", DeviceUtils.getDeviceId(context));
        params.put("serviceId", "1");
        params.put("requestType", requestType);
        params.put("agenttype", SdkConfig.agentType);
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.language != null) {
            params.put("lang", SdkConfig.language);
        }
        params.put("token", token);
        String sign = SignUtil.sign(params);
        Qidun qidun = new Qidun();
        if (context != null && context.getApplicationContext() != null) {
            params.put("qd_sc", qidun.qdc(context.getApplicationContext(), sign, "gamesdk"));
        } else {
            return;
        }
        HttpClient.create(SdkConfig.passportHost).request().get(SdkConfig.verifyTokenPath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Binds or authorizes a phone with a received code. The phone number is sent as given rather
     * than through Encoder, no sign or qd_sc is attached, and the password is included, encoded,
     * only when one is provided.
     */
    public void submitPhoneAuth(Context context, String requestType, String phone, String areaCode,
                                String authCookie, String authCode, String password,
                                final ResultCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cellphoneNumber", phone);
        params.put("area_code", areaCode);
        params.put("authcookie", authCookie);
        params.put("authCode", authCode);
        params.put("serviceId", "1");
        if (!TextUtils.isEmpty(password)) {
            params.put("passwd", Encoder.encode(password));
        }
        params.put("requestType", requestType);
        params.put("agenttype", SdkConfig.agentType);
        String deviceId = DeviceUtils.getDeviceId(context);
        params.put("device_id", deviceId == null ? "" : deviceId);
        HttpClient.create(SdkConfig.passportHost).request().get(SdkConfig.bindPhonePath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Sends the auth cookie to the game host's auth-cookie path with a signature and passes the
     * raw JSON on. It does not update UserManager or login state.
     */
    public void loginByAuthCookie(Context context, String authCookie, final ResultCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("agenttype", SdkConfig.agentType);
        params.put("ptid", SdkConfig.platformId);
        String sign = SignUtil.sign(params);
        params.put("qd_sc", new Qidun().qdc(context.getApplicationContext(), sign, "gamesdk"));
        HttpClient.create(SdkConfig.gameHost).request().get(SdkConfig.authCookiePath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Keeps the client in a final local so the success handler can read the response headers of
     * this exact call. The callback receives the JSON text, a "|" and the Set-Cookie header value,
     * for example "{...}|name=value".
     */
    public void loginByPhoneCookie(Context context, String authCookie, String requestType, String authCode,
                                   String phone, String areaCode, final ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("authCode", authCode);
        params.put("cellphoneNumber", phone);
        params.put("requestType", requestType);
        params.put("serviceId", "1");
        params.put("agenttype", SdkConfig.agentType);
        params.put("area_code", areaCode);
        params.put("authcookie", authCookie);

        final HttpClient client = HttpClient.create(SdkConfig.passportHost);
        client.request().get(SdkConfig.loginPhoneCodePath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            Headers headers = client.response();
                            callback.onSuccess(data + "|" + headers.get("Set-Cookie"));
                        }
                    }
                });
    }

    /**
     * Verifies a phone code against the auth cookie on the passport host, signed like
     * requestPhoneVerify, and returns the raw JSON.
     */
    public void checkPhoneAuth(Context context, String authCookie, String areaCode, String phone,
                               String authCode, final ResultCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cellphoneNumber", phone);
        params.put("area_code", areaCode);
        params.put("authcookie", authCookie);
        params.put("authCode", authCode);
        params.put("serviceId", "1");
        params.put("agenttype", SdkConfig.agentType);
        String deviceId = DeviceUtils.getDeviceId(context);
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("ptid", SdkConfig.platformId);
        String sign = SignUtil.sign(params);
        params.put("qd_sc", new Qidun().qdc(context.getApplicationContext(), sign, "gamesdk"));
        HttpClient.create(SdkConfig.passportHost).request().get(SdkConfig.checkPhoneCodePath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * An empty password is left out of the request instead of being sent encoded. The signature is
     * computed after the optional password, so both forms are signed as sent.
     */
    public void resetPassword(Context context, String token, String authCookie, String password,
                              String area, final ResultCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("area_code", area);
        params.put("authcookie", authCookie);
        params.put("ptid", SdkConfig.platformId);
        params.put("agenttype", SdkConfig.agentType);
        if (!TextUtils.isEmpty(password)) {
            params.put("password", Encoder.encode(password));
        }
        params.put("token", token);
        String sign = SignUtil.sign(params);
        params.put("qd_sc", new Qidun().qdc(context.getApplicationContext(), sign, "gamesdk"));
        HttpClient.create(SdkConfig.passportHost).request().get(SdkConfig.updatePasswordPath,
                params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Only builds a URL; no request is sent. A new nonce from the device id and current
     * milliseconds is stored in UserManager.nonce, so later sendVerifyCode and registerByEmail
     * calls send the same QC005 that this URL carried.
     */
    public String fetchSignedUrl(Context context, String width, String height) {
        Map<String, String> params = new HashMap<>();

        String nonceStr = DeviceUtils.getDeviceId(context).trim() + System.currentTimeMillis();
        UserManager.nonce = nonceStr;
        params.put("QC005", nonceStr);
        params.put("agenttype", SdkConfig.agentType);
        params.put("ptid", SdkConfig.platformId);
        params.put("width", width);
        params.put("height", height);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return HttpClient.buildSignedUrl(SdkConfig.gameHost + SdkConfig.signPath,
                params, "UTF-8");
    }

    /**
     * Logs in with a union-app authorization code using fixed type and agent values. On "A00000"
     * the returned cookie goes through loginWithCookieType as cookie type 4, which ends with login
     * type 1032. Any other code is passed back with empty data. Transport errors get channel "21"
     * and go to the callback without a fallback retry.
     */
    public void loginWithUnionCode(final Context context, String code, String union,
                                   final ResultCallback<ApiResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "29");
        params.put("agenttype", "72");
        params.put("isapp", "1");
        params.put("code", code);
        String deviceId = DeviceUtils.getDeviceId(context).trim();
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("union_app", union);
        HttpClient.create(SdkConfig.passportHost).request().get(SdkConfig.oauthLoginPath,
                params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            error.channel = "21";
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            String resultCode = data.getString("code");
                            ApiResult result = new ApiResult();
                            result.setCode(resultCode);
                            result.setMsg(data.getString("msg"));
                            // Fills the fallback diagnostics into the result before the branch, so
                            // both success and failure results carry them.
                            LoginManager.this.fillLoginInfo(result);
                            if ("A00000".equals(resultCode)) {
                                JSONObject cookieData = data.getJSONObject("data");
                                result.setData(cookieData);
                                String cookie = cookieData.getString("cookie_qencry");
                                LoginManager.this.loginWithCookieType(context, 4, cookie,
                                        new ResultCallback<ApiResult>() {
                                            @Override
                                            public void onSuccess(ApiResult result) {
                                                callback.onSuccess(result);
                                            }

                                            @Override
                                            public void onError(HttpError error) {
                                                callback.onError(error);
                                            }
                                        });
                            } else {
                                result.setData("");
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Exchanges an auth cookie for full user info on the game host and then runs finishLogin.
     * cookieType picks both loginType and the stored login type: 1 gives "6" and 26, 2 gives "3"
     * and 29, 3 gives "7" and 31, 4 gives "3" and 1032, 5 gives "3" and 1033. Any other value
     * gives "1" and keeps the saved type.
     */
    public void loginWithCookieType(final Context context, final int cookieType, final String cookie,
                                    final ResultCallback<ApiResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", cookie);
        params.put("business", "1");
        params.put("agenttype", SdkConfig.agentType);
        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.language != null) {
            params.put("lang", SdkConfig.language);
        }
        this.requestHelper = new IpInterceptor(this.haIp);
        HttpClient.create(SdkConfig.gameHost, this.requestHelper).request().post(SdkConfig.loginCookieTypePath,
                params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        // A network failure reruns this method with the same cookie and type
                        // through a fallback IP. A second failure, or a failed IP fetch, reaches
                        // the caller as an error.
                        LoginManager.this.handleNetworkResult(context, error, callback,
                                new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean response) {
                                        LoginManager.this.loginWithCookieType(context, cookieType, cookie, callback);
                                    }

                                    @Override
                                    public void onError(HttpError error) {
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            ApiResult result = new ApiResult();
                            result.setCode(data.getString("code"));
                            // A response without "data" still produces a result, with an empty
                            // string as its data, so callers can always read code and msg.
                            if (data.has("data")) {
                                result.setData(data.getJSONObject("data"));
                            } else {
                                result.setData("");
                            }
                            result.setMsg(data.getString("msg"));
                            LoginManager.this.fillLoginInfo(result);
                            if ("A00000".equals(data.getString("code"))) {
                                JSONObject apiData = data.getJSONObject("data");
                                JSONObject userInfo = apiData.getJSONObject("userinfo");
                                // parseUser fills user info from the response together with the
                                // cookie that was sent. The login type set next decides how
                                // applyUserInfo later saves the account.
                                UserManager user = UserManager.parseUser(userInfo, cookie, apiData);
                                // The saved type is the default. A saved 30 is switched to 28, so
                                // a cookie login for such an account stays in the same save group
                                // and uses phone or user name. For example, cookieType 0 with
                                // saved type 30 ends with type 28 and loginType "1".
                                if (LoginManager.this.getSavedLoginType(context) == 30) {
                                    user.setLoginType(28);
                                } else {
                                    user.setLoginType(LoginManager.this.getSavedLoginType(context));
                                }
                                if (cookieType == 1) {
                                    LoginManager.this.loginType = "6";
                                    user.setLoginType(26);
                                } else if (cookieType == 2) {
                                    LoginManager.this.loginType = "3";
                                    user.setLoginType(29);
                                } else if (cookieType == 3) {
                                    LoginManager.this.loginType = "7";
                                    user.setLoginType(31);
                                } else if (cookieType == 4) {
                                    LoginManager.this.loginType = "3";
                                    user.setLoginType(1032);
                                } else if (cookieType == 5) {
                                    LoginManager.this.loginType = "3";
                                    user.setLoginType(1033);
                                } else {
                                    LoginManager.this.loginType = "1";
                                }
                                // Continues with the UserManager singleton rather than the local
                                // user object, so it relies on parseUser having updated that
                                // singleton.
                                LoginManager.this.loginWithUser(context, result, callback);
                            } else {
                                // A non-success code is delivered as a success callback that
                                // carries the server's code and message. Only transport or parse
                                // failures use onError.
                                callback.onSuccess(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Error code 1001 marks an unreadable response. The current fallback
                            // IP, flag and resolved local IP are attached before the state is
                            // cleared below.
                            callback.onError(new HttpError(e, 1001, "21", LoginManager.this.haIp,
                                    LoginManager.this.getLoginFlag(), LoginManager.this.fetchLocalIp()));
                        }
                        // Runs after every parsed or failed response, including after finishLogin
                        // has started, so the next request begins with a direct attempt.
                        LoginManager.this.haUsed = false;
                        LoginManager.this.haIp = "";
                    }
                });
    }

    /**
     * Registers, or logs in when the account exists, by email, and sets loginType "4" first. When
     * Encoder returns null the password is sent as given. A success goes straight to loginWithUser
     * with type 27, without a second cookie login.
     */
    public void registerByEmail(final Context context, final String username, final String password,
                                final String type, final String extra, final ResultCallback<ApiResult> callback) {
        this.loginType = "4";
        String encoded = Encoder.encode(password);
        if (encoded == null) {
            encoded = password;
        }
        Map<String, String> params = new HashMap<>();
        params.put("email", username);
        params.put("passwd", encoded);
        params.put("area_code", type);

        // Same nonce rule as sendVerifyCode: it reuses the value stored by fetchSignedUrl, or
        // builds one from the device id and the time.
        String nonceStr = UserManager.nonce;
        if (TextUtils.isEmpty(nonceStr)) {
            nonceStr = DeviceUtils.getDeviceId(context).trim() + System.currentTimeMillis();
        }
        params.put("QC005", nonceStr);
        params.put("vcode", extra);
        params.put("agenttype", SdkConfig.agentType);
        params.put("business", "1");
        String deviceId = DeviceUtils.getDeviceId(context).trim();
        params.put("device_id", deviceId == null ? "" : deviceId);
        params.put("checkExist", "1");

        params.put("ptid", SdkConfig.platformId);
        if (SdkConfig.language != null) {
            params.put("lang", SdkConfig.language);
        }
        this.requestHelper = new IpInterceptor(this.haIp);
        HttpClient.create(SdkConfig.passportHost, this.requestHelper).request().post(SdkConfig.emailRegisterPath,
                params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        LoginManager.this.handleNetworkResult(context, error, callback,
                                new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean response) {
                                        // The retry uses the original plain password, so encoding
                                        // is repeated on every attempt and the retry sends the
                                        // same encoded value.
                                        LoginManager.this.registerByEmail(context, username, password, type, extra, callback);
                                    }

                                    @Override
                                    public void onError(HttpError error) {
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            String code = data.getString("code");
                            ApiResult result = new ApiResult();
                            result.setCode(code);
                            if (data.has("data")) {
                                result.setData(data.getJSONObject("data"));
                            } else {
                                result.setData("");
                            }
                            result.setMsg(data.getString("msg"));
                            LoginManager.this.fillLoginInfo(result);
                            if ("A00000".equals(code)) {
                                JSONObject apiData = data.getJSONObject("data");
                                JSONObject userInfo = apiData.getJSONObject("userinfo");
                                String authCookie = apiData.getString("authcookie");
                                UserManager user = UserManager.parseUser(userInfo, authCookie, apiData);
                                user.setLoginType(27);
                                LoginManager.this.loginWithUser(context, result, callback);
                            } else if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(new HttpError(e, 1001, "21", LoginManager.this.haIp,
                                        LoginManager.this.getLoginFlag(), LoginManager.this.fetchLocalIp()));
                            }
                        }
                        LoginManager.this.haUsed = false;
                        LoginManager.this.haIp = "";
                    }
                });
    }

    /**
     * Completes a third-party login with the open id and access token. On "A00000" the returned
     * auth cookie goes through loginWithCookieType as type 2, or type 5 when the source code is
     * "4". The token argument is only passed along when the method calls itself on retry.
     */
    public void loginByAuthCode(final Context context, final String union, final String code,
                                final String openid, final String atoken, final String expire,
                                final String token, final ResultCallback<ApiResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("source", code);
        params.put("ouid", openid);
        params.put("atoken", atoken);
        params.put("expire", expire);
        params.put("union_app", union);
        params.put("agenttype", SdkConfig.agentType);
        String deviceId = DeviceUtils.getDeviceId(context);
        params.put("device_id", deviceId == null ? "" : deviceId);

        this.requestHelper = new IpInterceptor(this.haIp);
        HttpClient.create(SdkConfig.passportHost, this.requestHelper).request().post(SdkConfig.thirdPartyLoginPath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Fallback state is cleared as soon as any response arrives, before
                        // parsing. The follow-up loginWithCookieType therefore starts with a
                        // direct attempt.
                        LoginManager.this.haUsed = false;
                        LoginManager.this.haIp = "";
                        try {
                            String resultCode = data.getString("code");
                            ApiResult result = new ApiResult();
                            result.setCode(resultCode);
                            if (data.has("data")) {
                                result.setData(data.getJSONObject("data"));
                            } else {
                                result.setData("");
                            }
                            result.setMsg(data.getString("msg"));
                            LoginManager.this.fillLoginInfo(result);
                            if ("A00000".equals(resultCode)) {
                                String authCookie = data.getJSONObject("data").getString("authcookie");
                                int cookieType = 2;
                                // Compares against the text "4", so a source code of "4" gives
                                // cookie type 5, which loginWithCookieType turns into login type
                                // 1033. Every other source gives type 2 and login type 29.
                                if (String.valueOf(4).equals(code)) {
                                    cookieType = 5;
                                }
                                LoginManager.this.loginWithCookieType(context, cookieType, authCookie,
                                        new ResultCallback<ApiResult>() {
                                            @Override
                                            public void onSuccess(ApiResult result) {
                                                callback.onSuccess(result);
                                            }

                                            @Override
                                            public void onError(HttpError error) {
                                                callback.onError(error);
                                            }
                                        });
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                // Unlike the other login methods, a parse failure here carries
                                // only the 1001 code and no fallback diagnostics.
                                callback.onError(new HttpError(e, 1001));
                            }
                        }
                    }

                    @Override
                    public void onError(HttpError error) {
                        LoginManager.this.handleNetworkResult(context, error, callback,
                                new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean response) {
                                        LoginManager.this.loginByAuthCode(context, union, code, openid, atoken, expire, token, callback);
                                    }

                                    @Override
                                    public void onError(HttpError error) {
                                    }
                                });
                    }
                });
    }

    /**
     * Logs in with a phone number and SMS code. On "A00000" the auth cookie goes through
     * loginWithCookieType as type 1, which sets loginType "6" and login type 26. Other codes come
     * back as a success result that carries the server code.
     */
    public void loginByPhoneCode(final Context context, final String phone, final String areaCode,
                                 final String requestType, final String authCode,
                                 final ResultCallback<ApiResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cellphoneNumber", phone);
        params.put("area_code", areaCode);
        params.put("requestType", requestType);
        params.put("serviceId", "1");
        params.put("authCode", authCode);

        params.put("ptid", SdkConfig.platformId);
        params.put("agenttype", SdkConfig.agentType);
        String deviceId = DeviceUtils.getDeviceId(context);
        params.put("device_id", deviceId == null ? "" : deviceId);
        // A new QC005 is built on every call; this method does not use the stored
        // UserManager.nonce. It is added before signing, so it is covered by the signature.
        params.put("QC005", DeviceUtils.getDeviceId(context).trim() + System.currentTimeMillis());
        String sign = SignUtil.sign(params);
        params.put("qd_sc", new Qidun().qdc(context.getApplicationContext(), sign, "gamesdk"));
        this.requestHelper = new IpInterceptor(this.haIp);
        HttpClient.create(SdkConfig.passportHost, this.requestHelper).request().post(SdkConfig.phoneLoginPath,
                params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        LoginManager.this.handleNetworkResult(context, error, callback,
                                new ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean response) {
                                        LoginManager.this.loginByPhoneCode(context, phone, areaCode, requestType, authCode, callback);
                                    }

                                    @Override
                                    public void onError(HttpError error) {
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        LoginManager.this.haUsed = false;
                        LoginManager.this.haIp = "";
                        try {
                            String resultCode = data.getString("code");
                            ApiResult result = new ApiResult();
                            result.setCode(resultCode);
                            if (data.has("data")) {
                                result.setData(data.getJSONObject("data"));
                            } else {
                                result.setData("");
                            }
                            result.setMsg(data.getString("msg"));
                            LoginManager.this.fillLoginInfo(result);
                            if ("A00000".equals(resultCode)) {
                                JSONObject apiData = data.getJSONObject("data");
                                String authCookie = apiData.getString("authcookie");
                                boolean isNewUser = apiData.getBoolean("isNewUser");
                                // Passes the response's isNewUser flag to UserManager.setLoggedIn
                                // before the cookie login starts, so it is set by the time
                                // finishLogin runs.
                                UserManager.getInstance().setLoggedIn(isNewUser);
                                LoginManager.this.loginWithCookieType(context, 1, authCookie,
                                        new ResultCallback<ApiResult>() {
                                            @Override
                                            public void onSuccess(ApiResult result) {
                                                callback.onSuccess(result);
                                            }

                                            @Override
                                            public void onError(HttpError error) {
                                                callback.onError(error);
                                            }
                                        });
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(new HttpError(e, 1001, "21", LoginManager.this.haIp, LoginManager.this.getLoginFlag(), LoginManager.this.fetchLocalIp()));
                            }
                        }
                    }
                });
    }

    /**
     * Entry into the post-login sequence for ApiResult-based logins. It starts the booking check
     * for the current user id and then hands the singleton user to finishLogin.
     */
    public void loginWithUser(Context context, ApiResult result, ResultCallback<ApiResult> callback) {
        UserManager user = UserManager.getInstance();
        GameInfoManager.getInstance().checkBooking(user.getUserId(), null);
        this.finishLogin(context, result, callback, user);
    }

    /**
     * Mirrors onLoginSuccess, with the same branches and LoginHelper codes 1, 203 and 201. Here
     * the caller gets back the original ApiResult, and a checkLogin failure becomes an HttpError.
     * The welcome toast is built inline and always uses the display name, so the generated-account
     * message from showWelcome is never shown on this path.
     */
    private void finishLogin(final Context context, final ApiResult result,
                             final ResultCallback<ApiResult> callback, final UserManager user) {
        this.refreshUserInfo(context, null);
        UserManager.getInstance().checkLogin(context, new RequestCallback<UserManager>() {
            @Override
            public void onSuccess(UserManager user1) {
                if (user1 != null) {
                    LoginManager.this.loggedIn = true;
                    LoginManager.this.applyUserInfo(context, user1);
                    LoginManager.this.idCheckNeeded = true;
                    LoginManager.this.phoneCheckNeeded = true;
                    // The preference lookups use the user passed in, which is the UserManager
                    // singleton, while LoginHelper receives the user returned by checkLogin.
                    if (PrefsWrapper.getInstance(context, "IDVERIFY").getBoolean(user.getUserId())
                            && PrefsWrapper.getInstance(context, "PHONE_VERIFY").getBoolean(user.getUserId())) {
                        if (!SdkConfig.idVerifyRequired) {
                            Toaster.makeText(context, "欢迎，" + user.getDisplayName(), 1).show();
                            callback.onSuccess(result);
                            LoginHelper.getInstance().notifyResult(1, user1);
                        } else {
                            LoginManager.this.checkIdCard(context, new ValueCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result1) {
                                    Toaster.makeText(context, "欢迎，" + user.getDisplayName(), 1).show();
                                    callback.onSuccess(result);
                                    LoginHelper.getInstance().notifyResult(1, user1);
                                }

                                @Override
                                public void onError(String error) {
                                    Toaster.makeText(context, "欢迎，" + user.getDisplayName(), 1).show();
                                    callback.onSuccess(result);
                                    LoginHelper.getInstance().notifyResult(1, user1);
                                }
                            });
                        }
                    } else {
                        LoginManager.this.phoneCheckNeeded = false;
                        UserManager.getInstance().loadCloudSettings(context, new RequestCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean settingsLoaded) {
                                if ((SdkConfig.forcePhoneBind || SdkConfig.forceIdBind)
                                        && (!PrefsWrapper.getInstance(context, "IDVERIFY").getBoolean(user.getUserId())
                                        || SdkConfig.idVerifyRequired)) {
                                    LoginManager.this.checkIdCard(context, new ValueCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean verified) {
                                            // Same outcome rules as in onLoginSuccess. A found ID
                                            // card stores the IDVERIFY flag and gives 203. No card
                                            // clears idCheckNeeded, sends 201 with no user and
                                            // exits, after the callback has already received the
                                            // result.
                                            if (verified) {
                                                String userId = user.getUserId();
                                                PrefsWrapper.getInstance(context, "IDVERIFY").putBoolean(userId, true);
                                                callback.onSuccess(result);
                                                LoginHelper.getInstance().notifyResult(203, user1);
                                            } else {
                                                LoginManager.this.idCheckNeeded = false;
                                                callback.onSuccess(result);
                                                LoginHelper.getInstance().notifyResult(201, null);
                                                ExitManager.getInstance().exit();
                                            }
                                        }

                                        @Override
                                        public void onError(String error) {
                                            callback.onSuccess(result);
                                            LoginHelper.getInstance().notifyResult(203, user1);
                                        }
                                    });
                                } else {
                                    callback.onSuccess(result);
                                    LoginHelper.getInstance().notifyResult(203, user1);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                callback.onSuccess(result);
                                LoginHelper.getInstance().notifyResult(203, user1);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Splits "code-sub" errors into a message code and an integer sub-code. For
                // example, "E1-42" gives "E1" and 42. A missing or non-numeric part, or a null
                // message, falls back to "" and -1. Channel "22" tells these errors apart from the
                // request failures that use "21".
                String code;
                int subCode;
                try {
                    String[] parts = error.split("-");
                    code = parts[0];
                    subCode = Integer.valueOf(parts[1]).intValue();
                } catch (Exception e) {
                    code = "";
                    subCode = -1;
                    e.printStackTrace();
                }
                callback.onError(new HttpError(new Throwable(code), subCode, "22"));
            }
        });
    }

    /**
     * Reads the login type from the singleton. Type 30 gets the generated-account message, and
     * every other type gets a welcome with the display name.
     */
    private void showWelcome(Context context) {
        UserManager user = getInstance().getCurrentUser();
        if (user.getLoginType() == 30) {
            Toaster.makeText(context, "已为您生成账号，欢迎进入游戏", 0).show();
        } else {
            Toaster.makeText(context, "欢迎，" + user.getDisplayName(), 0).show();
        }
    }

    /**
     * The timestamp is kept in a preferences store named by the current user id, so each account
     * has its own expiry. A missing value reads as 0 and counts as expired. With an interval of 24
     * hours the limit is 24 × 3,600,000 = 86,400,000 ms.
     */
    public boolean isIdVerifyExpired(Context context) {
        PrefsWrapper store = PrefsWrapper.getInstance(context, this.getCurrentUser().getUserId());
        long lastVerified = store.getLong("LastIDVerifiedTime");
        return lastVerified == 0L
                || System.currentTimeMillis() - lastVerified > SdkConfig.idVerifyIntervalHours * 60 * 60 * 1000;
    }

    /**
     * Writes the timestamp that isIdVerifyExpired compares against, which restarts the interval
     * for the current user.
     */
    public void markIdVerified(Context context) {
        PrefsWrapper store = PrefsWrapper.getInstance(context, this.getCurrentUser().getUserId());
        store.putLong("LastIDVerifiedTime", System.currentTimeMillis());
    }

    /**
     * checkUserStatus runs whether the user-info fetch succeeds or fails. The outcome of the fetch
     * itself never reaches the callback.
     */
    public void refreshUserInfo(final Context context, final ResultCallback<Boolean> callback) {
        UserInfoManager.getInstance().fetchUserInfo(new ResultCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                LoginManager.this.checkUserStatus(context, callback);
            }

            @Override
            public void onError(HttpError error) {
                LoginManager.this.checkUserStatus(context, callback);
            }
        });
    }

    /**
     * Both outcomes mark the real-name check as done, report the account login with the current
     * loginType and track the same event. Only the callback differs between them. This is where
     * the loginType chosen by each entry point is finally used.
     */
    public void checkUserStatus(final Context context, final ResultCallback<Boolean> callback) {
        final EventTracker tracker = new EventTracker();

        UserInfoManager.getInstance().fetchValidity(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoginManager.this.setRealNameChecked(true);
                ReportManager.getInstance().reportAccountLogin(context, LoginManager.this.loginType);
                tracker.track("get_game_user_info", "");
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(HttpError error) {
                LoginManager.this.setRealNameChecked(true);
                ReportManager.getInstance().reportAccountLogin(context, LoginManager.this.loginType);
                tracker.track("get_game_user_info", "");
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Sends the current cookie to the same path as loginWithCookieType to refresh the user fields,
     * without a language parameter or a fallback retry. Only transport errors reach onError. A
     * non-success code or a parse error still reports true, and in that case the user is not
     * updated.
     */
    public void refreshAuthCookie(final ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();

        final String cookie = getCurrentUser().getAuthCookie();
        params.put("authcookie", cookie);
        params.put("business", "1");
        params.put("agenttype", SdkConfig.agentType);
        params.put("ptid", SdkConfig.platformId);

        HttpClient.create(SdkConfig.gameHost).request().post(SdkConfig.loginCookieTypePath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            if ("A00000".equals(data.getString("code"))) {
                                JSONObject apiData = data.getJSONObject("data");
                                JSONObject userInfo = apiData.getJSONObject("userinfo");
                                UserManager.parseUser(userInfo, cookie, apiData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * Looks up the alternate IP used for fallback. "A00000" returns the "value" field. Any other
     * code or a parse error returns an empty string, which handleNetworkResult still treats as a
     * fetched IP.
     */
    public void fetchPassportCookie(final ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("key", "passport-{resolve-[all]}");
        HttpClient.create(SdkConfig.keyHost).request().get(SdkConfig.passportKeyPath, params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onError(HttpError error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            try {
                                if ("A00000".equals(data.getString("code"))) {
                                    String value = data.getString("value");
                                    callback.onSuccess(value);
                                } else {
                                    callback.onSuccess("");
                                    return;
                                }
                                return;
                            } catch (JSONException callbackErr) {
                                callbackErr.printStackTrace();
                                callback.onSuccess("");
                            }
                        }
                    }
                });
    }

    /**
     * Resolves a fixed passport host name on a separate DnsResolver thread and waits at most 500
     * ms for it. This blocks the calling thread, including inside the network callbacks that call
     * it. An interrupt gives "", and otherwise the result is whatever getIp returns after the
     * wait.
     */
    public String fetchLocalIp() {
        String ip = "";
        DnsResolver resolver = new DnsResolver("passport.iqiyi.com");
        resolver.start();
        try {
            resolver.join(500L);
            ip = resolver.getIp();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ip;
    }

    // On a failed request with network available, fetches a fallback IP once and retries through it;
    // otherwise annotates the error and hands it to the callback.
    private void handleNetworkResult(final Context context, final HttpError error,
                                     final ResultCallback callback,
                                     final ResultCallback<Boolean> retryCallback) {
        // Three outcomes. If there is no network, the error gets code 1004, flag "2" and an empty
        // DNS IP, with no retry. If a fallback IP is already in use, the flag is cleared, haIp is
        // emptied and the error is reported with flag "1". Otherwise an alternate IP is fetched,
        // haUsed is set and the caller's retry runs. Only retryCallback.onSuccess is ever called.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The failure code is recorded before any branch, so fillLoginInfo and sendVerifyCode
            // can report the code that started the fallback even after a later success.
            this.haFailCode = String.valueOf(error.code);
            if (this.haUsed) {
                this.haUsed = false;
                error.dnsIp = this.fetchLocalIp();
                error.channel = "21";
                error.haFlag = "1";
                error.haIp = this.haIp;
                this.haIp = "";
                callback.onError(error);
            } else {
                this.fetchPassportCookie(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String ip) {
                        // haUsed and haIp must be set before the retry starts, because the retried
                        // method builds its IpInterceptor from haIp and a second failure checks
                        // haUsed.
                        LoginManager.this.haUsed = true;
                        LoginManager.this.haIp = ip;
                        DebugLog.log("Matrix Fetch IP " + LoginManager.this.haIp);
                        retryCallback.onSuccess(true);
                    }

                    @Override
                    public void onError(HttpError haError) {
                        // The fallback IP could not be fetched, so the original error is reported
                        // with flag "1" and the unchanged haIp. haUsed stays false, so the next
                        // failure will try to fetch again.
                        error.dnsIp = LoginManager.this.fetchLocalIp();
                        error.channel = "21";
                        error.haFlag = "1";
                        error.haIp = LoginManager.this.haIp;
                        callback.onError(error);
                    }
                });
            }
        } else {
            error.dnsIp = "";
            error.channel = "21";
            error.code = 1004;
            error.haFlag = "2";
            error.haIp = this.haIp;
            callback.onError(error);
        }
    }

    /**
     * When the result came through a fallback IP, it gets the resolved local IP, which can block
     * for up to 500 ms, and the fallback IP. A direct result gets empty values for both. The last
     * recorded failure code is always copied.
     */
    private void fillLoginInfo(ApiResult result) {
        String flag = getLoginFlag();
        result.setLoginType(getLoginFlag());
        String dnsIp = "";
        String matrixIp = "";
        if ("1".equals(flag)) {
            dnsIp = this.fetchLocalIp();
            matrixIp = this.haIp;
        }
        result.setDnsIp(dnsIp);
        result.setHaIp(matrixIp);
        result.setHaFailCode(this.haFailCode);
    }

    /**
     * "1" means the current request was routed through a fetched fallback IP, and "2" means a
     * direct attempt.
     */
    private String getLoginFlag() {
        return this.haUsed ? "1" : "2";
    }
}
