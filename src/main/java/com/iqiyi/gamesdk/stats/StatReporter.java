/*
 * Reports SDK events to remote endpoints and, on test devices, logs them to a local SQLite file.
 * The static initializer sets testerEnabled only when external storage is mounted and
 * mimelin/config.properties has tester=true, then prepares ppslog.db, which recordLog and
 * recordPayment write to. Sidebar report methods set dataType and call postSidebarData, which
 * signs account, app and device fields into a URL for sendAdvertRequest. A URL that fails four
 * times is queued in SharedPreferences; the singleton's constructor resends and clears that queue.
 * Ad, show and exit reports go through ApiClient and ignore the reply.
 */
package com.iqiyi.gamesdk.stats;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class StatReporter {
    /**
     * Table definitions run by the static initializer; both use IF NOT EXISTS, so running them
     * against an existing file leaves existing tables as they are.
     */
    private static String createLogTableSql;
    private static String createPaymentTableSql;
    /**
     * Path of ppslog.db; stays empty unless testing is on and the file setup succeeds.
     */
    private static String dbPath;
    private static StatReporter instance;
    /**
     * Gate for recordLog and recordPayment, decided once in the static initializer and never
     * changed afterwards.
     */
    private static boolean testerEnabled;
    /**
     * Application context from getInstance, used for preferences, device lookups and HTTP
     * requests.
     */
    private Context context;
    /**
     * Read only by postSidebarData, so each sidebar report method sets it immediately before that
     * call.
     */
    private String dataType;

    static {
        StatReporter.dbPath = "";
        StatReporter.testerEnabled = false;
        StatReporter.createLogTableSql = "CREATE TABLE IF NOT EXISTS \"PPSLOG\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"gameid\" VARCHAR NOT NULL , \"data_url\" VARCHAR NOT NULL, \"action\" VARCHAR NOT NULL, \"status\" VARCHAR NOT NULL , \"post_time\" VARCHAR )";
        StatReporter.createPaymentTableSql = "CREATE TABLE IF NOT EXISTS \"PPSPAYMENT\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"gameid\" VARCHAR NOT NULL, \"data_url\" VARCHAR NOT NULL, \"channel\" VARCHAR NOT NULL, \"payment_time\" VARCHAR, \"mapping\" VARCHAR, \"serverid\" VARCHAR NOT NULL)";
        // the local log database is only used when external storage is mounted and config.properties sets tester=true
        StatReporter.testerEnabled = Environment.getExternalStorageState().equals("mounted");
        if(StatReporter.testerEnabled) {
            File storageDir = Environment.getExternalStorageDirectory();
            File gameDir = new File(storageDir.getPath() + "/mimelin");
            if(!gameDir.exists()) {
                gameDir.mkdirs();
            }

            File configFile = new File(gameDir.getPath() + "/config.properties");
            if(!configFile.exists()) {
                // A missing config file turns testing off. The mimelin directory is still created.
                StatReporter.testerEnabled = false;
            } else {
                try {
                    FileInputStream configStream = new FileInputStream(configFile);
                    Properties properties = new Properties();
                    properties.load(configStream);
                    // Any value other than "true", ignoring case, turns testing off, and a missing
                    // tester key falls back to "false".
                    StatReporter.testerEnabled = Boolean.parseBoolean(properties.getProperty("tester", "false"));
                }
                catch(FileNotFoundException e) {
                    e.printStackTrace();
                    StatReporter.testerEnabled = false;
                }
                catch(IOException e) {
                    e.printStackTrace();
                    StatReporter.testerEnabled = false;
                }
            }

            if(StatReporter.testerEnabled) {
                File dbFile = new File(gameDir.getPath() + "/ppslog.db");
                try {
                    // A new file gets both tables; an existing file only gets the PPSPAYMENT
                    // statement, so a file lacking PPSLOG keeps lacking it.
                    if(!dbFile.exists()) {
                        dbFile.createNewFile();
                        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                        database.execSQL(StatReporter.createLogTableSql);
                        database.execSQL(StatReporter.createPaymentTableSql);
                        database.close();
                    }
                    else {
                        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                        database.execSQL(StatReporter.createPaymentTableSql);
                        database.close();
                    }

                    // dbPath is set only after setup succeeds; an IOException from createNewFile
                    // leaves it empty while testerEnabled stays true.
                    StatReporter.dbPath = dbFile.getPath();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Private; getInstance creates the single instance. Every URL queued by savePendingAd is
     * resent here, each starting again at attempt 1.
     */
    private StatReporter(Context context) {
        super();
        this.dataType = "";
        this.context = context;
        // resend the requests that were queued after failing earlier
        List<String> pendingAds = this.loadPendingAds();
        if(pendingAds != null && pendingAds.size() > 0) {
            for(String pendingAd : pendingAds) {
                this.sendAdvertRequest(pendingAd, 1);
            }

            // The stored queue is cleared once every entry has been handed to sendAdvertRequest.
            this.clearPendingAds();
        }
    }

    @SuppressLint(value = {"SimpleDateFormat"}) public static synchronized void recordLog(String gameId, String dataUrl, String status) {
        int index = 0;
        String action = "";
        String[] params = null;
        if(StatReporter.testerEnabled) {
            // A URL with no "?" or with more than one gives a length other than 2, leaving params
            // null and action empty.
            String [] parts = dataUrl.split("\\?");
            if(parts.length == 2) {
                params = parts[1].split("&");
            }

            if(params != null) {
                while(true) {
                    if(index < params.length) {
                        parts = params[index].split("=");
                        // Pairs that do not split into exactly two pieces, such as "flag" or
                        // "k=a=b", are skipped along with pairs for any other key.
                        if(parts.length != 2 || !"data_type".equals(parts[0])) {
                            ++index;
                            continue;
                        }

                        action = parts[1];
                    }

                    // The loop stops at the first data_type pair or after the last pair; with no
                    // match action stays empty.
                    break;
                }
            }

            try {
                // The database is opened and closed on every call; any SQLiteException in this
                // block is caught and printed, so it never reaches the caller.
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(StatReporter.dbPath), null);
                database.beginTransaction();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ContentValues values = new ContentValues();
                values.put("gameid", gameId);
                values.put("data_url", dataUrl);
                values.put("action", action);
                values.put("status", status);
                // post_time is device local time as yyyy-MM-dd HH:mm:ss text.
                values.put("post_time", format.format(new Date()));
                database.insert("PPSLOG", null, values);
                // setTransactionSuccessful must come before endTransaction, otherwise
                // endTransaction rolls the insert back.
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same gate, locking and open-per-call pattern as recordLog, writing one PPSPAYMENT row;
     * mapping is stored as the text "true" or "false".
     */
    @SuppressLint(value = {"SimpleDateFormat"}) public static synchronized void recordPayment(String gameId, String dataUrl, String channel, String serverId, boolean mapping) {
        if(StatReporter.testerEnabled) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(StatReporter.dbPath), null);
                database.beginTransaction();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ContentValues values = new ContentValues();
                values.put("gameid", gameId);
                values.put("data_url", dataUrl);
                values.put("channel", channel);
                values.put("serverid", serverId);
                values.put("payment_time", format.format(new Date()));
                values.put("mapping", String.valueOf(mapping));
                database.insert("PPSPAYMENT", null, values);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The sidebar report methods differ only in the data_type value they send.
     */
    public void reportGuestActivate() {
        this.dataType = "guest_activate";
        this.postSidebarData();
    }

    public void reportGuestBind() {
        this.dataType = "guest_bind";
        this.postSidebarData();
    }

    public void reportGuestLoginAuto() {
        this.dataType = "guest_login_auto";
        this.postSidebarData();
    }

    /**
     * The logged-in user's entry into the game after login (ActionModel's "guest_login").
     */
    public void reportLoginState() {
        this.dataType = "guest_login";
        this.postSidebarData();
    }

    public void reportGuestRegister() {
        this.dataType = "guest_register";
        this.postSidebarData();
    }

    public void reportGuestToGame() {
        this.dataType = "guest_togame";
        this.postSidebarData();
    }

    /**
     * Collects the session uid, AppConfig ids, device model, OS version and device identifiers,
     * each null replaced by "", into one map, signs it and sends the resulting URL through
     * sendAdvertRequest.
     */
    private void postSidebarData() {
        String imei;
        String deviceVer;
        // getUserSession() must not return null; only its uid may be null.
        String userId = AccountManager.getInstance().getUserSession().getUid() == null ? "" : AccountManager.getInstance().getUserSession().getUid();
        AppConfig appConfig = AppConfig.getInstance();
        String gameId = appConfig.getGameId() == null ? "" : appConfig.getGameId();
        String serverId = appConfig.getServerId() == null ? "" : appConfig.getServerId();
        String devServerId = appConfig.getDevServerId() == null ? "" : appConfig.getDevServerId();
        String source = appConfig.getSource() == null ? "" : appConfig.getSource();
        String model = Build.MODEL.trim().replace(" ", "_");
        if(model == null) {
            model = "";
        }

        String manufacturer = Build.MANUFACTURER;
        if(manufacturer == null) {
            manufacturer = "";
        }

        // With manufacturer "Maker" and model " A 1 " the trim and space replacement above give
        // devicetype "Maker_A_1".
        String deviceType = String.format("%s_%s", manufacturer, model);
        String deviceId = DeviceInfo.getDeviceId(this.context) == null ? "" : DeviceInfo.getDeviceId(this.context).trim();
        if(DeviceInfo.getOSVersion() == null) {
            deviceVer = "";
        }
        else {
            deviceVer = DeviceInfo.getOSVersion();
        }

        if(deviceVer == null) {
            deviceVer = "";
        }

        String rawImei = DeviceInfo.getImei(this.context);
        if(rawImei == null) {
            imei = "";
        }
        else {
            imei = rawImei;
        }

        String newQyid = StatReporter2.getInstance(this.context).getDeviceId2(this.context);
        String androidId = StatReporter2.getInstance(this.context).getAndroidId(this.context);
        String macAddress = StatReporter2.getInstance(this.context).getWlanMac();
        // A value from 0 to 99999, so otherwise identical reports usually yield different URLs and
        // signatures.
        String random = String.valueOf(new Random().nextInt(100000));
        Map params = new HashMap();
        params.put("source", source);
        params.put("data_type", this.dataType);
        params.put("user_id", userId);
        params.put("game_id", gameId);
        params.put("server_id", serverId);
        params.put("platform", "android");
        params.put("devicetype", deviceType);
        params.put("prison_break", "0");
        params.put("deviceid", deviceId);
        params.put("device_ver", deviceVer);
        params.put("dev_server_id", devServerId);
        params.put("imei", imei);
        params.put("sdk_version", GameConfigs.getSdkVersion());
        params.put("random", random);
        params.put("fr", "17");
        params.put("newqyid", newQyid);
        params.put("androidid", androidId);
        params.put("macaddress", macAddress == null ? "" : macAddress);
        // The signature is computed before "sign" is added, so it covers every other field but not
        // itself; any field put after this line would be sent unsigned.
        params.put("sign", SignUtil.sign(params, "|", "YOUR_SIGN_KEY"));
        // The returned string is both the request URL and the text queued for retries.
        String url = HttpUtil.getString(SdkConfig.SIDEBAR_BASE_URL + "ver2/sidebar/index.php?service=Mobile.index", params, null);
        this.sendAdvertRequest(url, 1);
    }

    /**
     * Sends url and retries on failure: a failure at attempt 1 resends as 2, then 3, then 4, and a
     * failure at attempt 4 hands the URL to savePendingAd, so one URL gets four tries per start.
     * Each outcome goes to recordLog as "faile" plus the attempt number, or as "success".
     */
    private void sendAdvertRequest(final String url, final int attempt) {
        HttpUtil.request(this.context, url, null, new StringCallback<String>() {
            @Override
            public void onFailure(String response) {
                StatReporter.recordLog(AppConfig.getInstance().getGameId(), url, "faile" + attempt);
                // once the retries are used up, the request is queued for the next start
                if(attempt > 3) {
                    StatReporter.this.savePendingAd(url);
                }
                else {
                    StatReporter.this.sendAdvertRequest(url, attempt + 1);
                }
            }

            @Override
            public void onSuccess(String response) {
                StatReporter.recordLog(AppConfig.getInstance().getGameId(), url, "success");
            }
        });
    }

    /**
     * Uses the application context, so the long-lived singleton does not hold on to an Activity;
     * later calls ignore their context argument.
     */
    public static StatReporter getInstance(Context context) {
        if(StatReporter.instance == null) {
            StatReporter.instance = new StatReporter(context.getApplicationContext());
        }

        return StatReporter.instance;
    }

    public void reportActivate() {
        this.dataType = "activate";
        this.postSidebarData();
    }

    /**
     * Sends the click fields to AD_CLICK_PATH on AD_HOST; null gameid and uid become "", the other
     * arguments are put as passed. Both callbacks are empty, so errors are neither retried nor
     * logged.
     */
    public void reportAdClick(String project, String msgId, String action, String posId, String sourceId, String qpid) {
        Map params = new HashMap();
        params.put("project", project);
        params.put("msg_id", msgId);
        params.put("action_md", action);
        params.put("pos_id", posId);
        params.put("source_id", sourceId);
        params.put("gameid", AppConfig.getInstance().getGameId() == null ? "" : AppConfig.getInstance().getGameId());
        params.put("qpid", qpid);
        params.put("uid", AccountManager.getInstance().getUserSession().getUid() == null ? "" : AccountManager.getInstance().getUserSession().getUid());
        ApiClient.create(SdkConfig.AD_HOST).withService().get(SdkConfig.AD_CLICK_PATH, params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
            }
        });
    }

    /**
     * Reports an ad display with fixed term, network and pub_area values of "1" and the current
     * local time. gameid is put as AppConfig returns it, without the "" default applied to source.
     */
    public void reportAdvertShow(Context context, String project, String action, String hasHint) {
        String addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map params = new HashMap();
        params.put("project_md", project);
        params.put("action_md", action);
        params.put("has_hint", hasHint);
        params.put("gameid", AppConfig.getInstance().getGameId());
        params.put("source", AppConfig.getInstance().getSource() == null ? "" : AppConfig.getInstance().getSource());
        params.put("term", "1");
        params.put("network", "1");
        params.put("pub_area", "1");
        params.put("qyidv2", StatReporter2.getInstance(context).getDeviceId2(context));
        params.put("sdk_ver", GameConfigs.getSdkVersion());
        params.put("addtime", addTime);
        ApiClient.create(SdkConfig.AD_HOST).withService().get(SdkConfig.AD_SHOW_PATH, params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
            }
        });
    }

    /**
     * Sends the exit event twice: to stat.gif on STAT_HOST with the device id, then through
     * reportExitLocal to EXIT_PATH on AD_HOST with qyidv2 and the session uid.
     */
    public void reportExit(Context context, String action) {
        Map params = new HashMap();
        params.put("project", "SdkExit");
        params.put("gameid", AppConfig.getInstance().getGameId() == null ? "" : AppConfig.getInstance().getGameId());
        params.put("action", action);
        params.put("version", GameConfigs.getSdkVersion() == null ? "" : GameConfigs.getSdkVersion());
        params.put("deviceid", DeviceInfo.getDeviceId(context) == null ? "" : DeviceInfo.getDeviceId(context));
        UserInfo userInfo = UserInfo.getInstance();
        // userid comes from UserInfo here, while reportExitLocal takes uid from the account
        // session.
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
            params.put("userid", userInfo.getUid());
        }
        else {
            params.put("userid", "");
        }

        params.put("charset", "utf-8");
        ApiClient.create(SdkConfig.STAT_HOST).withService().get("stat.gif", params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
            }
        });
        this.reportExitLocal(action);
    }

    private void reportExitLocal(String action) {
        Map params = new HashMap();
        params.put("project", "SdkExit");
        params.put("gameid", AppConfig.getInstance().getGameId() == null ? "" : AppConfig.getInstance().getGameId());
        params.put("action_md", action);
        params.put("sdk_ver", GameConfigs.getSdkVersion());
        params.put("qyidv2", StatReporter2.getInstance(this.context).getDeviceId2(this.context));
        params.put("uid", AccountManager.getInstance().getUserSession().getUid() == null ? "" : AccountManager.getInstance().getUserSession().getUid());
        params.put("charset", "utf-8");
        ApiClient.create(SdkConfig.AD_HOST).withService().get(SdkConfig.EXIT_PATH, params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
            }
        });
    }

    public void reportLogin() {
        this.dataType = "login";
        this.postSidebarData();
    }

    public void reportOpen() {
        this.dataType = "open";
        this.postSidebarData();
    }

    public void reportRegister() {
        this.dataType = "register";
        this.postSidebarData();
    }

    public void reportToGame() {
        this.dataType = "togame";
        this.postSidebarData();
    }

    /**
     * Appends url to the stored queue and rewrites it as one string joined by "∑": the list "u1",
     * "u2" is stored as "u1∑u2". commit writes synchronously, so the queue is on disk when this
     * returns.
     */
    private void savePendingAd(String url) {
        List<String> pendingAds = this.loadPendingAds();
        if(pendingAds == null) {
            pendingAds = new ArrayList<String>();
        }

        pendingAds.add(url);
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        while(true) {
            if(index < pendingAds.size()) {
                Object pendingAd = pendingAds.get(index);
                buffer.append(String.valueOf(pendingAd));
                // The separator goes only between entries, never after the last one.
                if(index != pendingAds.size() - 1) {
                    buffer.append("∑");
                    ++index;
                    continue;
                }
            }

            SharedPreferences preferences = this.context.getSharedPreferences("ppsadvertisement", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("advertisement", buffer.toString());
            editor.commit();
            return;
        }
    }

    /**
     * Splits the stored string on "∑"; an empty or missing value gives an empty list, never null.
     * A URL that itself contains "∑" would come back as several entries.
     */
    private List<String> loadPendingAds() {
        SharedPreferences preferences = this.context.getSharedPreferences("ppsadvertisement", Context.MODE_PRIVATE);
        String stored = preferences.getString("advertisement", "");
        List<String> pendingAds = new ArrayList<String>();
        if(stored.length() > 0) {
            String [] entries = stored.split("∑");
            if(entries.length > 0) {
                Object[] items = entries;
                int count = items.length;
                int index;
                for(index = 0; index < count; ++index) {
                    pendingAds.add(String.valueOf(items[index]));
                }
            }
        }

        return pendingAds;
    }

    private void clearPendingAds() {
        SharedPreferences preferences = this.context.getSharedPreferences("ppsadvertisement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores "" rather than removing the key; loadPendingAds treats both the same.
        editor.putString("advertisement", "");
        editor.commit();
    }
}
