/*
 * Builds payment requests for a logged-in user and shows the tip dialogs and toast around a
 * payment. payWithApp and payWithCard fill a map with their own fields and a signature, then hand
 * it to pay, which adds the shared game, device and session fields, posts it to the pay gateway
 * and turns the JSON reply into a Setting inside an HttpResponseEntity. payWithWap builds the same
 * kind of field set but only returns it as a gateway URL, with no network call. Every payment path
 * reads the current session, AppConfig and SdkConfig at call time, so these must be set up before
 * a payment starts.
 */
package com.mimelin.sdk.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.StatReporter;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.core.order.Setting;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.account.AppConfig;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.PayTipDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentController {
    /**
     * Made on the first call to getInstance and reused after that, so all callers share one
     * instance; it holds no other state.
     */
    private static PaymentController paymentController;

    public static PaymentController getInstance() {
        if (paymentController == null) {
            paymentController = new PaymentController();
        }
        return paymentController;
    }

    /**
     * Each dialog method builds a new PayTipDialog in the same style and differs only in the code
     * given to setFrom: 1 for WX not installed, 2 for quit, 3 for failed and 4 for success. The
     * dialog is shown before the code and callback are set.
     */
    public void showQuitPaymentDialog(Context context, final DialogCallBack dialogCallBack) {
        PayTipDialog payTipDialog = new PayTipDialog(context, R.style.PPSProgressDialog);
        payTipDialog.show();
        payTipDialog.setFrom(2);
        payTipDialog.setDialogCallBack(dialogCallBack);
    }


    public void showPayFailedDialog(Context context, final DialogCallBack dialogCallBack) {
        PayTipDialog payTipDialog = new PayTipDialog(context, R.style.PPSProgressDialog);
        payTipDialog.show();
        payTipDialog.setFrom(3);
        payTipDialog.setDialogCallBack(dialogCallBack);
    }


    public void showPaySuccessDialog(Context context, final DialogCallBack dialogCallBack){
        PayTipDialog payTipDialog = new PayTipDialog(context, R.style.PPSProgressDialog);
        payTipDialog.show();
        payTipDialog.setFrom(4);
        payTipDialog.setDialogCallBack(dialogCallBack);
    }


    /**
     * No DialogCallBack is attached here, so this dialog reports nothing back to the caller.
     */
    public void showWXNotInstallDialog(Context context) {
        PayTipDialog payTipDialog = new PayTipDialog(context, R.style.PPSProgressDialog);
        payTipDialog.show();
        payTipDialog.setFrom(1);
    }

    public void showPaySuccessToast(Context context) {
        // A null context does nothing. The duration argument is 0.
        if (context != null){
            ToastGame.makeText(context, context.getString(R.string.iqiyigame_pay_success), 0).show();
        }
    }



    /**
     * Handed to PayTipDialog through setDialogCallBack by the quit, failed and success dialog
     * methods.
     */
    public interface DialogCallBack {

        void onConfirm();

        void onCancel();
    }


    /** The order that a payWithApp or payWithCard reply carries, or null. */
    public static Setting orderOf(HttpResponseEntity reply) {
        // pay's onSuccess always stores a Setting as the data, so this returns that order for
        // those replies. It returns null for a null reply or one whose data is any other type.
        return reply != null && reply.getData() instanceof Setting ? (Setting) reply.getData() : null;
    }

    /**
     * Signs the request, adds the app-path fields and delegates to pay, which fills in the shared
     * fields and posts. The result arrives asynchronously through callback.
     */
    public void payWithApp(final Context context,
                            final String qudaoId,
                            final String notifyUrl,
                            final int money,
                            final String returnDevInfo,
                            final String vouchers,
                            final String gold_coin,
                            final String discount,
                            final ResultCallback<HttpResponseEntity> callback) {

        // The session from getUserSession is dereferenced directly, so a user must be logged in
        // before this is called.
        final String userId = AccountManager.getInstance().getUserSession().getUid();

        Map<String, String> payParamsMap = new HashMap<>();
        payParamsMap.put("qudao_id", qudaoId); // 支付渠道id
        payParamsMap.put("user_id", userId); // 用户id
        payParamsMap.put("money", String.valueOf(money)); // 支付金额
        payParamsMap.put("return_dev_info", returnDevInfo); // 接入方开发者信息
        // The same time string goes into both the time field and the signed source, so the two
        // match.
        String time = String.valueOf(System.currentTimeMillis());
        payParamsMap.put("time", time); // 毫秒为单位当前的时间戳
        // Concatenation order is uid, game id, money, time, secret. For example, uid "u1", game
        // "g7", money 600 and time "1000" give "u1g76001000" followed by the secret.
        String sourceString = userId + AppConfig.getInstance().getGameId() + money + time + SdkConfig.getInstance().getAppSecret();
        payParamsMap.put("sign", SignUtil.sign(sourceString)); // 对参数进行签名
        // "json" asks the gateway for a JSON reply. The JSON parsing in pay's onSuccess relies on
        // this. payWithWap does not set this flag.
        payParamsMap.put("return_request", "json"); // 添加json标识
        payParamsMap.put("vouchers", vouchers);
        payParamsMap.put("gold_coin", gold_coin);
        payParamsMap.put("discount", discount);
        pay(context, payParamsMap, notifyUrl, callback);
    }


    /**
     * Returns the full gateway URL with every field in the query and records the payment. The URL
     * is built here and nothing is sent.
     */
    public String payWithWap(final Context context,
                           final String qudaoId,
                           final String notifyUrl,
                           final int money,
                           final String returnDevInfo,
                           final String vouchers,
                           final String gold_coin,
                           final String discount) {


        final String userId = AccountManager.getInstance().getUserSession().getUid();
        String time = String.valueOf(System.currentTimeMillis());
        // Unlike payWithApp and payWithCard, the signed uid here comes from
        // UserInfo.getInstance(), while user_id comes from the session.
        String uid = UserInfo.getInstance().getUid();
        String sourceString = uid + AppConfig.getInstance().getGameId() + money
                + time + SdkConfig.getInstance().getAppSecret();
        String sign = SignUtil.sign(sourceString);// 对参数进行签名

        // trim is called on the result directly, so a null device id would throw here.
        String deviceId =DeviceInfo.getDeviceId(context).trim();
        String imei = DeviceInfo.getImei(context);
        // imei and authcookie become empty strings so that no null value goes into the query.
        if (imei == null) {
            imei = "";
        }
        String authcookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        if (authcookie == null) {
            authcookie = "";
        }

        Map<String, String> payParamsMap = new HashMap<>();
        payParamsMap.put("qudao_id", qudaoId);
        payParamsMap.put("user_id", userId);
        payParamsMap.put("money", String.valueOf(money));
        payParamsMap.put("return_dev_info", returnDevInfo);
        payParamsMap.put("time", time);
        payParamsMap.put("sign", sign);
        payParamsMap.put("game_id", AppConfig.getInstance().getGameId());
        // Exactly one of server_id and dev_server_id is sent, chosen by ConfigManager.isDev.
        if (!ConfigManager.isDev()){
            payParamsMap.put("server_id", AppConfig.getInstance().getServerId());
        }else {
            payParamsMap.put("dev_server_id", AppConfig.getInstance().getDevServerId());
        }
        payParamsMap.put("role_id", AppConfig.getInstance().getRoleId());
        payParamsMap.put("device", "android");
        payParamsMap.put("sdk_version", SdkConfig.getSdkVersion());
        payParamsMap.put("pay_ad_source", AppConfig.getInstance().getPayAdSource());
        payParamsMap.put("device_id", deviceId);
        payParamsMap.put("imei", imei);
        payParamsMap.put("authcookie", authcookie);
        payParamsMap.put("vouchers", vouchers);
        payParamsMap.put("gold_coin", gold_coin);
        payParamsMap.put("discount", discount);
        payParamsMap.put("stat_data", getStatData(context));

        String url = SdkConfig.BASE_URL + "ver2/interface/pay/gateway";
        String wapPayUrl = ApiClient.appendQuery(url,payParamsMap,"UTF-8");

        // The recorded server id follows the same dev-or-live choice as the query fields above.
        StatReporter.recordPayment(AppConfig.getInstance().getGameId(),wapPayUrl,notifyUrl,
                                    ConfigManager.isDev() ? AppConfig.getInstance().getDevServerId():AppConfig.getInstance().getServerId(),
                                    ConfigManager.isDev());
        return wapPayUrl;

    }



    /**
     * Card payment: the same signature scheme as payWithApp, plus the card number and password,
     * posted through pay.
     */
    public void payWithCard(final Context context,
                           final String qudaoId,
                           final String notifyUrl,
                           final int money,
                           final String returnDevInfo,
                           final String cardId,
                           final String cardPwd,
                            final ResultCallback<HttpResponseEntity> callback) {


        final String userId = AccountManager.getInstance().getUserSession().getUid();
        String time = String.valueOf(System.currentTimeMillis());
        String sourceString = userId + AppConfig.getInstance().getGameId() + money
                + time + SdkConfig.getInstance().getAppSecret();
        String sign = SignUtil.sign(sourceString);// 对参数进行签名

        Map<String, String> payParamsMap = new HashMap<>();
        payParamsMap.put("qudao_id", qudaoId);
        payParamsMap.put("user_id", userId);
        payParamsMap.put("money", String.valueOf(money));
        payParamsMap.put("return_dev_info", returnDevInfo);
        // Keys are sent with these capitalised names, unlike the lower-case keys used everywhere
        // else.
        payParamsMap.put("CardId", cardId);
        payParamsMap.put("CardPwd", cardPwd);
        payParamsMap.put("time", time);
        payParamsMap.put("sign", sign);
        payParamsMap.put("return_request", "json");

        pay(context,payParamsMap,notifyUrl,callback);

    }


    /**
     * Adds the shared fields to the caller's map in place, then posts the map. The caller's map
     * therefore holds the full request afterwards.
     */
    private void pay(final Context context,
                    Map<String,String> payParamsMap,
                     final String notifyUrl,
                    final ResultCallback<HttpResponseEntity> callback){
        String deviceId = DeviceInfo.getDeviceId(context).trim();
        String imei = DeviceInfo.getImei(context);
        String gameId = AppConfig.getInstance().getGameId();
        String devserverId = AppConfig.getInstance().getDevServerId();
        String role_id = AppConfig.getInstance().getRoleId();
        String sdkVersion = SdkConfig.getSdkVersion();
        if (sdkVersion == null) {
            sdkVersion = "";
        }
        String pay_ad_source = AppConfig.getInstance().getPayAdSource();
        String authcookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        // Each optional value is replaced by "" when null, so the posted map carries no null
        // values.
        payParamsMap.put("game_id",gameId == null ? "":gameId);
        // As in payWithWap, only the field for the current mode is added.
        if (ConfigManager.isDev()) {
            payParamsMap.put("dev_server_id",devserverId == null ? "":devserverId);
        } else {
            String serverId = AppConfig.getInstance().getServerId();
            payParamsMap.put("server_id",serverId == null ? "":serverId);
        }
        payParamsMap.put("role_id",role_id == null ? "":role_id);
        payParamsMap.put("device", "android"); // 设备来源
        payParamsMap.put("sdk_version",sdkVersion == "" ? "":sdkVersion);
        payParamsMap.put("pay_ad_source",pay_ad_source == null ? "":pay_ad_source);
        payParamsMap.put("device_id", deviceId == null ? "":deviceId);
        payParamsMap.put("imei", imei == null ? "":imei);
        payParamsMap.put("authcookie", authcookie == null ? "":authcookie);
        payParamsMap.put("stat_data", getStatData(context));

        // The post goes to paypath relative to baseUrl, which switches to TEST_PAY_HOST in test
        // mode. The URL passed to recordPayment is always built on BASE_URL.
        String paypath = "ver2/interface/pay/gateway";
        String tempUrl = SdkConfig.BASE_URL + paypath;
        String baseUrl = SdkConfig.BASE_URL;
        if (SdkConfig.testMode){
            baseUrl = SdkConfig.TEST_PAY_HOST;
        }
        String wapPayUrl = ApiClient.appendQuery(tempUrl, payParamsMap, "UTF-8");
        // Unlike payWithWap, this record always passes the dev server id and true, whatever the
        // mode.
        StatReporter.recordPayment(AppConfig.getInstance().getGameId(),wapPayUrl,notifyUrl,
                AppConfig.getInstance().getDevServerId(),true);


        // The call is asynchronous. The result reaches callback through onApiError or onSuccess,
        // and a null callback makes both silent.
        ApiClient.create(baseUrl).withService().post(paypath, payParamsMap, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                if (callback != null){
                    callback.onApiError(e);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // is_success "T" sets enabled, and any other value leaves it false. message
                // becomes the title and order_id becomes the url. content and then order_code are
                // written to the subtitle, so when both are present order_code wins. For example,
                // content "c" with order_code "A1" leaves the subtitle as "A1".
                Setting setting = new Setting();
                try {
                    // getString throws JSONException when is_success is absent, which skips the
                    // rest and reports error code 1001.
                    setting.setEnabled("T".equals(jsonObject.getString("is_success")));
                    if (jsonObject.has("message")){
                        setting.setTitle(jsonObject.getString("message"));
                    }
                    if (jsonObject.has("content")){
                        setting.setSubtitle(jsonObject.getString("content"));
                    }
                    if (jsonObject.has("order_code")){
                        setting.setSubtitle(jsonObject.getString("order_code"));
                    }
                    if (jsonObject.has("order_id")){
                        setting.setUrl(jsonObject.getString("order_id"));
                    }

                    // The message is empty, and the response title repeats the Setting title,
                    // which is null when no message came back.
                    HttpResponseEntity response = new HttpResponseEntity();
                    response.setMsg("");
                    response.setData(setting);
                    response.setTitle(setting.getTitle());
                    if (callback != null){
                        callback.onResult(response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null){
                        // A parse failure reaches the caller as an ApiException with code 1001,
                        // not through onResult.
                        callback.onApiError(new ApiExceptions.ApiException(e,1001));
                    }
                }
            }
        });
    }



    /**
     * Looks up the package by name. Not found returns false, as does a null PackageInfo.
     */
    public boolean isWXInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.mm", 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Builds the stat_data value as one "key=value&key=value" string, with no encoding of the
     * values. For example: "device_id=d1&devicetype=t&…&accountType=x".
     */
    private String getStatData(Context context) {
        String device_id = DeviceInfo.getDeviceId(context);
        String device_type = DeviceInfo.getDeviceType();
        String device_ver = DeviceInfo.getOSVersion();
        String sdkVersion = GameConfigs.getSdkVersion();
        String sdk_mver = SdkConfig.sdkMinorVersion;

        UserInfo userInfo = AccountManager.getInstance().getUserSession();

        // suid, hasBooked, isVip, vipLevel and accountType are replaced by "" when null.
        // device_id, devicetype, device_ver, sdk_ver and sdk_mver are appended as-is, and
        // StringBuilder writes a null as "null".
        String suid = userInfo.getSuid();
        if (suid == null) {
            suid = "";
        }

        String hasBooked = AppConfig.getInstance().getHasBooked();
        if (hasBooked == null) {
            hasBooked = "";
        }

        String isVip = userInfo.getVipStatus();
        if (isVip == null) {
            isVip = "";
        }

        String vipLevel = userInfo.getDisplayVipLevel();
        if (vipLevel == null) {
            vipLevel = "";
        }

        String accountType = GameActionController.getInstance().resolveLoginType(userInfo.getAccountType());
        if (accountType == null) {
            accountType = "";
        }

        // Keys are written in a fixed order and with this exact spelling, such as devicetype and
        // sUid.
        StringBuilder result = new StringBuilder();
        result.append("device_id").append("=").append(device_id);
        result.append("&").append("devicetype").append("=").append(device_type);
        result.append("&").append("device_ver").append("=").append(device_ver);
        result.append("&").append("sdk_ver").append("=").append(sdkVersion);
        result.append("&").append("sdk_mver").append("=").append(sdk_mver);
        result.append("&").append("sUid").append("=").append(suid);
        result.append("&").append("hasBooked").append("=").append(hasBooked);
        result.append("&").append("isVip").append("=").append(isVip);
        result.append("&").append("vipLevel").append("=").append(vipLevel);
        result.append("&").append("accountType").append("=").append(accountType);
        return result.toString();
    }

    /**
     * Same pattern as getStatData, but with snake_case keys and the game VIP fields from
     * SessionInfo. Only suid is replaced by "" when null, so any other null value appears as the
     * text "null".
     */
    public String getStatDataForGameVIP(Context context) {
        String qiyi_id = DeviceInfo.getDeviceId(context);
        String device_type = DeviceInfo.getDeviceType();

        UserInfo userInfo = AccountManager.getInstance().getUserSession();

        String suid = userInfo.getSuid();
        if (suid == null) {
            suid = "";
        }


        String hasBooked = AppConfig.getInstance().getHasBooked();

        String isVip = userInfo.getVipStatus();

        String vipLevel = userInfo.getDisplayVipLevel();

        String parent_pkg_ver = SdkConfig.sdkMinorVersion;
        String plugin_pkg_ver = GameConfigs.getSdkVersion();

        String os_ver = DeviceInfo.getOSVersion();
        String account_type = GameActionController.getInstance().resolveLoginType(userInfo.getAccountType());

        StringBuilder result = new StringBuilder();
        // The qiyi_id key carries the device id from DeviceInfo.getDeviceId.
        result.append("qiyi_id").append("=").append(qiyi_id);
        result.append("&").append("suid").append("=").append(suid);
        result.append("&").append("has_booked").append("=").append(hasBooked);
        result.append("&").append("is_vip").append("=").append(isVip);
        result.append("&").append("vip_level").append("=").append(vipLevel);
        // The three game VIP values are read from SessionInfo at call time. They are appended
        // through StringBuilder.append whatever their type.
        result.append("&").append("is_game_vip").append("=").append(SessionInfo.getInstance().getGameVip());
        result.append("&").append("game_vip_type").append("=").append(SessionInfo.getInstance().getGameVipType());

        result.append("&").append("game_vip_end_time").append("=").append(SessionInfo.getInstance().getGameVipEndTime());
        result.append("&").append("device_type").append("=").append(device_type);
        result.append("&").append("parent_pkg_ver").append("=").append(parent_pkg_ver);
        result.append("&").append("plugin_pkg_ver").append("=").append(plugin_pkg_ver);
        result.append("&").append("os_ver").append("=").append(os_ver);
        result.append("&").append("account_type").append("=").append(account_type);
        return result.toString();
    }

}
