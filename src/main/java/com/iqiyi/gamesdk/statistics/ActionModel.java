/*
 * Reports game lifecycle, payment-page, exit and message events to remote statistics endpoints as
 * HTTP GET requests built from device, account and game configuration values. Lifecycle events go
 * through a singleton: each public method stores an event name in the shared action field, then
 * postActionToServer turns it into a signed URL and sends it through connection. connection
 * retries failures and, once retries run out, saves the URL in SharedPreferences, and the next
 * construction of the singleton sends it again. When a tester flag is set in a properties file on
 * external storage, each send attempt and each payment event is also written to a local SQLite
 * database. The other event methods fire once and ignore the response.
 */
package com.iqiyi.gamesdk.statistics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.retrofit.BaseSubscriber;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.retrofit.RetrofitClient;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class ActionModel {

    private static final String PLATFORM = "android";
    /**
     * Highest attempt number that still triggers another try; connection starts counting at 1, so
     * a URL gets up to four attempts before it is saved for later.
     */
    private static final int retryCount = 3;

    /**
     * Lazily created singleton instance; see getInstance.
     */
    private static ActionModel actionModel;
    private Context context;
    /**
     * Event name shared between the lifecycle methods and postActionToServer: each lifecycle
     * method must set it immediately before calling postActionToServer, which reads it into the
     * data_type parameter.
     */
    private String action = "";

    /**
     * Path of the tester log database; set by the static initializer only after the database file
     * has been prepared.
     */
    private static String LOG_SQLITE_PATH = "";
    /**
     * True only when logging to SQLite is enabled; checked by both write methods, which do nothing
     * when it is false.
     */
    private static boolean RECORDLOG = false;
    /**
     * Log of each lifecycle URL attempt: the event name taken from the URL's data_type and a
     * status of "success" or "faile" followed by the attempt number.
     */
    private static String CREATELOGTABLE = "CREATE TABLE IF NOT EXISTS \"PPSLOG\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"gameid\" VARCHAR NOT NULL , \"data_url\" VARCHAR NOT NULL, \"action\" VARCHAR NOT NULL, \"status\" VARCHAR NOT NULL , \"post_time\" VARCHAR )";
    /**
     * Log of payment events; mapping holds "true" or "false" from writePyamentLogToSqlite.
     */
    private static String CREATEPAYMENTTABLE = "CREATE TABLE IF NOT EXISTS \"PPSPAYMENT\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"gameid\" VARCHAR NOT NULL, \"data_url\" VARCHAR NOT NULL, \"channel\" VARCHAR NOT NULL, \"payment_time\" VARCHAR, \"mapping\" VARCHAR, \"serverid\" VARCHAR NOT NULL)";

    static{
        // Logging needs writable external storage; if it is not mounted, RECORDLOG stays false and
        // nothing below runs.
        RECORDLOG = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(RECORDLOG){
            File sdDir = Environment.getExternalStorageDirectory();
            File file = new File(sdDir.getPath() + "/mimelin");
            if(!file.exists()){
                file.mkdirs();
            }
            String configPath = file.getPath() + "/config.properties";
            File configFile = new File(configPath);
            // With no config file, logging is turned off; it is on only when the file has
            // tester=true, and a missing key defaults to "false".
            if(!configFile.exists()){
                RECORDLOG = false;
            }else{
                InputStream in = null;
                try {
                    in = new FileInputStream(configFile);
                    Properties properties = new Properties();
                    properties.load(in);
                    RECORDLOG = Boolean.parseBoolean(properties.getProperty("tester", "false"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    RECORDLOG = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    RECORDLOG = false;
                }
            }

            if(RECORDLOG){
                String sqlitePath = file.getPath() + "/ppslog.db";
                File sqliteFile = new File(sqlitePath);
                SQLiteDatabase mysql = null;
                try {
                    // A new database file gets both tables, while an existing one only has the
                    // payment table created because CREATE TABLE IF NOT EXISTS leaves an existing
                    // table untouched.
                    if(!sqliteFile.exists()){
                        sqliteFile.createNewFile();
                        mysql = SQLiteDatabase.openOrCreateDatabase(sqliteFile, null);
                        mysql.execSQL(CREATELOGTABLE);
                        mysql.execSQL(CREATEPAYMENTTABLE);
                        mysql.close();
                    }else{
                        mysql = SQLiteDatabase.openOrCreateDatabase(sqliteFile, null);
                        mysql.execSQL(CREATEPAYMENTTABLE);
                        mysql.close();
                    }

                    // The path is stored only when the setup above did not throw.
                    LOG_SQLITE_PATH = sqliteFile.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static synchronized void writeToSqlite(String gameid, String url, String status){
        if(RECORDLOG){
            String action = "";
            String[] params = url.split("\\?");
            if(params.length == 2){
                params = params[1].split("&");
            }else{
                params = null;
            }

            if(params != null){
                for(int i = 0; i < params.length; i++){
                    String[] temp = params[i].split("=");
                    // Pairs that are not exactly key=value are skipped, including values that
                    // contain "=".
                    if(temp.length == 2){
                        if("data_type".equals(temp[0])){
                            action = temp[1];
                            break;
                        }
                    }
                }
            }

            File file = new File(LOG_SQLITE_PATH);
            try {
                SQLiteDatabase mysql = SQLiteDatabase.openOrCreateDatabase(file, null);
                // Opens, inserts and closes on every call, so no database handle is kept between
                // writes.
                mysql.beginTransaction();

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ContentValues values = new ContentValues();
                values.put("gameid", gameid);
                values.put("data_url", url);
                values.put("action", action);
                values.put("status", status);
                // Timestamp in device local time, second resolution.
                values.put("post_time", df.format(new Date()));
                mysql.insert("PPSLOG", null, values);

                mysql.setTransactionSuccessful();
                mysql.endTransaction();
                mysql.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public synchronized static void writePyamentLogToSqlite(String gameid, String url, String channel, String serverid, boolean isMapping){
        if(RECORDLOG){
            File file = new File(LOG_SQLITE_PATH);
            try {
                SQLiteDatabase mysql = SQLiteDatabase.openOrCreateDatabase(file, null);
                mysql.beginTransaction();

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ContentValues values = new ContentValues();
                values.put("gameid", gameid);
                values.put("data_url", url);
                values.put("channel", channel);
                values.put("serverid", serverid);
                values.put("payment_time", df.format(new Date()));
                values.put("mapping", String.valueOf(isMapping));
                mysql.insert("PPSPAYMENT", null, values);

                mysql.setTransactionSuccessful();
                mysql.endTransaction();
                mysql.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends again every URL saved by saveAdress, each starting at attempt 1 with the same retry
     * rules, then empties the saved list. A replayed URL that fails all its attempts again is
     * added back by saveAdress.
     */
    private ActionModel(Context context){
        this.context = context;
        List<String> urlList = getAdress();
        if(urlList != null && urlList.size() > 0){
            for(String url : urlList){
                connection(url, 1);
            }
            cleanAdress();
        }
    }

    /**
     * Creates the instance on first call using the application context, so the singleton never
     * holds on to an Activity; later calls return the same instance whatever context they pass.
     */
    public static ActionModel getInstance(Context context){
        if(actionModel == null){
            actionModel = new ActionModel(context.getApplicationContext());
        }
        return actionModel;
    }

    public void startGame(){
        action = "open";
        postActionToServer();
    }

    public void loginToGame(){
        action = "login";
        postActionToServer();
    }

    public void enterToGame(){
        action = "togame";
        postActionToServer();
    }

    public void registerToGame(){
        action = "register";
        postActionToServer();
    }

    public void activateToGame(){
        action = "activate";
        postActionToServer();
    }

    public void registerByGuest() {
        action = "guest_register";
        postActionToServer();
    }

    public void loginAutoByGuest() {
        action = "guest_login_auto";
        postActionToServer();
    }

    public void loginManByGuest() {
        action = "guest_login_man";
        postActionToServer();
    }

    public void loginByGuestToGame() {
        action = "guest_login";
        postActionToServer();
    }

    public void bindAccountToGuest() {
        action = "guest_bind";
        postActionToServer();
    }

    public void enterByGuestToGame() {
        action = "guest_togame";
        postActionToServer();
    }

    public void activateByGuestToGame() {
        action = "guest_activate";
        postActionToServer();
    }

    /**
     * Sends an SdkExit click to the stat host with missing values replaced by empty strings,
     * ignores the response, then reports the same action to the exit path on the ad host.
     */
    public void postExitGuideClick (Context context, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("project", "SdkExit");
        params.put("gameid", AppConfig.getInstance().getGameId() == null ? "" : AppConfig.getInstance().getGameId());
        params.put("action", action);
        params.put("version", GameConfigs.getSdkVersion() == null ? "" : GameConfigs.getSdkVersion());
        params.put("deviceid", DeviceInfo.getDeviceId(context) == null ? "" : DeviceInfo.getDeviceId(context));
        UserInfo user = AccountManager.getInstance().getUserSession();
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            params.put("userid", "");
        } else {
            params.put("userid", user.getUserId());
        }
        params.put("charset", "utf-8");
        RetrofitClient.getInstance(SdkConfig.STAT_HOST).createBaseApi().get("stat.gif", params, new BaseSubscriber<JSONObject>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {

            }
        });

        postMSG71SDK_EXIT(action);
    }

    /**
     * Builds the lifecycle statistics URL from the current action, the logged-in user, game
     * configuration and device identifiers, with missing values sent as empty strings, signs it
     * and sends it through connection.
     */
    private void postActionToServer(){
        UserInfo session = AccountManager.getInstance().getUserSession();
        String userid = session == null || session.getUserId() == null?"":session.getUserId();//User ID
        AppConfig gameInfoModel = AppConfig.getInstance();
        String gameid = gameInfoModel.getGameId() == null?"":gameInfoModel.getGameId();
        String serverid = gameInfoModel.getServerId() == null?"":gameInfoModel.getServerId();
        String dev_server_id = gameInfoModel.getDevServerId() == null?"":gameInfoModel.getDevServerId();
        String source = gameInfoModel.getSource() == null?"":gameInfoModel.getSource();
        // Spaces in the model become underscores, so manufacturer "Acme" and model " Model X 2 "
        // give devicetype "Acme_Model_X_2".
        String model = Build.MODEL.trim().replace(" ", "_");
        model = model == null ? "":model;
        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer == null ? "":manufacturer;
        String devicetype = String.format("%s_%s", manufacturer, model);//Device Type
        String deviceid = DeviceInfo.getDeviceId(context) == null?"":DeviceInfo.getDeviceId(context).trim();//Device ID
        String deviceVer = DeviceInfo.getOSVersion() == null?"":DeviceInfo.getOSVersion();// Operating system version
        deviceVer = deviceVer == null ? "" : deviceVer;
        String imei = DeviceInfo.getImei(context);// IMEI
        imei =  imei == null ? "" : imei;
        String newqyid = StatReporter2.getInstance(context).getDeviceId2(context);// New QYID
        String androidid = StatReporter2.getInstance(context).getAndroidId(context);//Android ID
        String macaddress = StatReporter2.getInstance(context).getWlanMac();//Mac Address
        // Random value from 0 to 99999.
        String random = String.valueOf(new Random().nextInt(100000));
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        params.put("data_type", action);
        params.put("user_id", userid);
        params.put("game_id", gameid);
        params.put("server_id", serverid);
        params.put("platform", PLATFORM);
        params.put("devicetype", devicetype);
        params.put("prison_break", "0");
        params.put("deviceid", deviceid);
        params.put("device_ver", deviceVer);
        params.put("dev_server_id", dev_server_id);
        params.put("imei", imei);
        params.put("sdk_version", GameConfigs.getSdkVersion());
        params.put("random", random);
        params.put("fr", "17");
        params.put("newqyid", newqyid);
        params.put("androidid", androidid);
        macaddress = macaddress == null ? "" : macaddress;//Mac Address
        params.put("macaddress", macaddress);
        // The sign covers every parameter put into the map so far, so any new parameter has to be
        // added before this line to be included; sign itself is added afterwards.
        String sign = MD5.getStatisticSign(params, "|", "YOUR_STATISTIC_SIGN_KEY");
        params.put("sign", sign);
        String url = HttpProxy.getUrlWithQueryString(SdkConfig.SIDEBAR_BASE_URL + "ver2/sidebar/index.php?service=Mobile.index", params, null);
        connection(url, 1);
    }

    /**
     * Sends url and records each result in the tester log. Each failure retries with count + 1:
     * counts 1, 2 and 3 retry, and a failure at count 4 saves the URL for the next start-up.
     */
    private void connection(final String url, final int count){
        HttpProxy.get(context, url, null, new HttpListener<String>() {
            @Override
            public void onSuccess(String data) {
                String gameid = AppConfig.getInstance().getGameId();
                writeToSqlite(gameid, url, "success");
            }

            @Override
            public void onFail(String errorMsg) {
                String gameid = AppConfig.getInstance().getGameId();
                writeToSqlite(gameid, url, "faile" + count);
                if(count <= retryCount){
                    connection(url, count + 1);
                }else{
                    saveAdress(url);
                }
            }
        });
    }

    public void paymentOnItemClick(Context context, String channel) {
        paymentPostClick(context, "click", channel);
    }

    public void paymentPageShow(Context context) {
        paymentPostClick(context, "visited", "");
    }

    /**
     * Reports a payment-page event to the stat host with no response handling, then forwards it
     * through postMSG71 under project "mobile" with has_hint "0". The "no" parameter holds the
     * channel passed by paymentOnItemClick and is empty for a page view.
     */
    private void paymentPostClick(Context context, String action, String no) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        String appName = (String) pm.getApplicationLabel(appInfo);
        // May be null when the app's own package is not found, in which case gameversion is sent
        // empty.
        PackageInfo info = getPackageInfo(context);

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", DeviceInfo.getDeviceId(context));
        params.put("devicetype", DeviceInfo.getOS());
        params.put("platform", DeviceInfo.getOS());
        params.put("iosVersion", DeviceInfo.getOSVersion());
        params.put("appVersion", DeviceInfo.getAppVersion(context));
        params.put("macAddress", DeviceInfo.getMacAddress(context));
        params.put("qudao", AppConfig.getInstance().getSource());
        params.put("charset", DeviceInfo.getCharset());

        params.put("project", "mobile");
        params.put("action", action);
        params.put("displaymode", "1");
        params.put("position", "payment_pager");
        params.put("no", no);//支付渠道
        params.put("target", "");
        params.put("gameid", AppConfig.getInstance().getGameId());
        params.put("gameversion", info == null ? "" : info.versionName);
        params.put("gamename", appName);
        params.put("sdk_version", GameConfigs.getSdkVersion());
        params.put("random",String.valueOf(new Random().nextInt(100000)));
        HttpProxy.get(context, SdkConfig.STAT_HOST + "stat.gif", params, null);

        postMSG71(context, "mobile", action, "0");
    }

    /**
     * Sends one event to the ad-show path on the ad host, stamped with the device's local time,
     * and ignores both the result and any error.
     */
    public void postMSG71(Context context, String project, String action, String has_hint) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String addtime = df.format(new Date());
        Map<String, String> params = new HashMap<String, String>();
        params.put("project_md", project);
        params.put("action_md", action);
        params.put("has_hint", has_hint);
        params.put("gameid", AppConfig.getInstance().getGameId());
        params.put("source", AppConfig.getInstance().getSource() == null?"":AppConfig.getInstance().getSource());
        params.put("term", "1");
        params.put("network", "1");
        params.put("pub_area", "1");
        params.put("qyidv2", StatReporter2.getInstance(context).getDeviceId2(context));
        params.put("sdk_ver", GameConfigs.getSdkVersion());
        params.put("addtime", addtime);

        RetrofitClient.getInstance(SdkConfig.AD_HOST).createBaseApi().get(SdkConfig.AD_SHOW_PATH, params, new BaseSubscriber<JSONObject>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {

            }
        });

    }

    /**
     * Uses the stored application context for the device ID, not the context passed to
     * postExitGuideClick.
     */
    private void postMSG71SDK_EXIT (String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("project", "SdkExit");
        params.put("gameid", AppConfig.getInstance().getGameId() == null ? "" : AppConfig.getInstance().getGameId());
        params.put("action_md", action);
        params.put("sdk_ver", GameConfigs.getSdkVersion());
        params.put("qyidv2", StatReporter2.getInstance(context).getDeviceId2(context));
        UserInfo user = AccountManager.getInstance().getUserSession();
        params.put("uid", user == null || user.getUserId() == null ? "" : user.getUserId());
        params.put("charset", "utf-8");

        RetrofitClient.getInstance(SdkConfig.AD_HOST).createBaseApi().get(SdkConfig.EXIT_PATH, params, new BaseSubscriber<JSONObject>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Sends a message click or display event to the ad-click path, adding the game ID and the
     * current user's ID, empty when either is null.
     */
    public void postMSG71SDK_MESSAGE(String project, String msg_id, String action_md, String pos_id, String source_id, String qpid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("project", project);
        params.put("msg_id", msg_id);
        params.put("action_md", action_md);
        params.put("pos_id", pos_id);
        params.put("source_id", source_id);
        params.put("gameid", AppConfig.getInstance().getGameId() == null ? "" : AppConfig.getInstance().getGameId());
        params.put("qpid", qpid);
        params.put("uid", AccountManager.getInstance().getUserSession().getUserId() == null ? "" : AccountManager.getInstance().getUserSession().getUserId());

        RetrofitClient.getInstance(SdkConfig.AD_HOST).createBaseApi().get(SdkConfig.AD_CLICK_PATH, params, new BaseSubscriber<JSONObject>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Adds url to the end of the saved list and rewrites it as one string joined with "∑": saved
     * "u1∑u2" plus "u3" becomes "u1∑u2∑u3". Duplicates are kept, and commit writes synchronously.
     */
    private void saveAdress(String url){
        List<String> urlList = getAdress();
        if(urlList == null){
            urlList = new ArrayList<String>();
        }
        urlList.add(url);
        StringBuffer result = new StringBuffer();
        for(int i = 0; i < urlList.size(); i++){
            result.append(urlList.get(i));
            if(i != urlList.size() - 1){
                result.append("∑");
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ppsadvertisement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("advertisement", result.toString());
        editor.commit();
    }

    /**
     * Splits the saved string on "∑". An empty or missing value gives an empty list, so the result
     * is never null.
     */
    private List<String> getAdress(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ppsadvertisement", Context.MODE_PRIVATE);
        String result = sharedPreferences.getString("advertisement", "");
        List<String> adressList = new ArrayList<String>();
        if(result.length() > 0){
            String[] adress = result.split("∑");
            if(adress.length > 0){
                for(String string : adress){
                    adressList.add(string);
                }
            }
        }
        return adressList;
    }

    /**
     * Stores an empty string rather than removing the key; getAdress reads either as an empty
     * list.
     */
    private void cleanAdress(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ppsadvertisement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("advertisement", "");
        editor.commit();
    }

    /**
     * Finds this app's own entry by scanning all installed packages for a matching package name;
     * returns null if none matches.
     */
    private PackageInfo getPackageInfo(Context context) {

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> paklist = pm.getInstalledPackages(0);
        for (PackageInfo pi : paklist) {
            if(pi.packageName.equals(context.getPackageName())){
                return pi;
            }
        }
        return null;
    }

    /**
     * Joins "0", the Android ID and the Wi-Fi MAC with underscores, each empty part replaced by
     * "0", and returns the MD5 of that text in upper case. An empty ID and MAC give the MD5 of
     * "0_0_0".
     */
    private String getQyId(Context context) {
        String uuid = "";
        uuid += Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String mac = StatReporter2.getInstance(context).getWlanMac();

        String pid = "0";
        if (TextUtils.isEmpty(uuid)) {
            uuid = "0";
        }
        if (TextUtils.isEmpty(mac)) {
            mac = "0";
        }
        uuid = pid + '_' + uuid + '_' + mac;

        return MD5.stringToMd5(uuid).toUpperCase();
    }

}
