/*
 * Places a MyCard payment order by posting a signed form to the pay host and turning the JSON
 * reply into a PaymentResultEntity for a PaymentApiListener. paymentWithMyCard fills in the order
 * fields and the signature. paymentTW then adds device, game and role fields from DeviceInfo,
 * AppConfig and SdkConfig and sends the request through RetrofitClient. Replies arrive on the
 * BaseSubscriber callbacks, and every listener call is skipped when the listener is null.
 */
package com.branefen.tw.payment;

import android.content.Context;

import com.iqiyi.gamesdk.purchase.PaymentModel;
import com.iqiyi.gamesdk.purchase.listener.PaymentApiListener;
import com.iqiyi.gamesdk.purchase.model.PaymentResultEntity;
import com.iqiyi.gamesdk.retrofit.BaseSubscriber;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.retrofit.RetrofitClient;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台湾mycard支付下单
 */
public class PaymentTWModel extends PaymentModel {

    /** The order path on the pay host: the order that MimeLinMycardPay also sends. */
    private static final String PAYMENT_TW = "mobile/api/pay";

    /**
     * The sign is the MD5 of uid, game id, money, time and SdkConfig.PAY_SIGN_KEY, with no
     * separators. For uid u1 and money 300, the string starts with u1, then the game id, then 300,
     * then the timestamp.
     */
    public  void paymentWithMyCard(final Context context, String qudaoId,String channel,String uid,String pay_type,String bank_code,final int money, String customParameter, final PaymentApiListener<PaymentResultEntity> apiListener) {
        String time = String.valueOf(System.currentTimeMillis());
        String sign = MD5.stringToMd5(uid+AppConfig.getInstance().getGameId()+money+time+SdkConfig.PAY_SIGN_KEY);
        Map<String, String> params = new HashMap<String, String>();
        params.put("qudao_id",qudaoId);
        params.put("user_id",uid);
        params.put("pay_type",pay_type);
        params.put("bank_code",bank_code);
        params.put("money",String.valueOf(money));
        params.put("return_dev_info",customParameter);
        params.put("time",time);
        params.put("sign",sign);
        params.put("return_request","json");

        paymentTW(context,params,channel,apiListener);
    }

    /**
     * Writes into the map it receives, so the caller's map also ends up holding the device and
     * game fields. Game id, dev server id, role id, SDK version, source and IMEI values that come
     * back null are sent as empty strings.
     */
    private  void paymentTW(final Context context, Map<String, String> tempParams,String channel,final PaymentApiListener<PaymentResultEntity> apiListener){
        String deviceId = DeviceInfo.getDeviceId(context).trim();
        String imei = DeviceInfo.getImei(context);
        String game_id = AppConfig.getInstance().getGameId();
        String dev_server_id = AppConfig.getInstance().getDevServerId();
        String role_id = AppConfig.getInstance().getRoleId();
        String sdk_version = SdkConfig.getSdkVersion();
        String pay_ad_source = AppConfig.getInstance().getSource();

        if(game_id==null) game_id = "";
        tempParams.put("game_id", game_id);
        if(dev_server_id==null) dev_server_id = "";
        tempParams.put("dev_server_id", dev_server_id);
        if(role_id==null) role_id = "";
        tempParams.put("role_id", role_id);
        tempParams.put("device", "android");
        if(sdk_version==null) sdk_version = "";
        tempParams.put("sdk_version", sdk_version);
        if(pay_ad_source==null) pay_ad_source = "";
        tempParams.put("pay_ad_source", pay_ad_source);
        if(deviceId==null) deviceId = "";
        tempParams.put("device_id", deviceId);
        if(imei==null) imei = "";
        tempParams.put("imei", imei);

        RetrofitClient.getInstance(SdkConfig.PAY_HOST).createBaseApi().<JSONObject>post(PAYMENT_TW, tempParams, new BaseSubscriber<JSONObject>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {
                // Transport and server errors reach loadFailed as the failure prefix followed by
                // the exception message.
                if (apiListener != null) {
                    apiListener.loadFailed("提示：提交訂單失敗"+e.message);
                }
            }

            @Override
            public void onNext(JSONObject json) {
                if (json == null) {
                    if (apiListener != null) {
                        apiListener.loadFailed("提示：提交訂單失敗");
                    }
                    return;
                }
                GameLog.log_d("paymentTW:" + json.toString());

                PaymentResultEntity mPaymentApp = new PaymentResultEntity();


                try {
                    // is_success is required: without it getString throws and the order is
                    // reported as a parse failure. Only the exact value T marks success.
                    mPaymentApp.setIsSuccess("T".equals(json.getString("is_success")));
                    if (json.has("message")) {
                        mPaymentApp.setMessage(json.getString("message"));
                    }
                    if (json.has("content")) {
                        mPaymentApp.setContent(json.getString("content"));
                    }
                    // order_code is also stored with setContent, so when both keys are present the
                    // order code replaces the content value.
                    if (json.has("order_code")) {
                        mPaymentApp.setContent(json.getString("order_code"));
                    }
                    if (apiListener != null) {
                        apiListener.loadFinish(mPaymentApp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (apiListener != null) {
                        apiListener.loadFailed("提示：數據解析異常");
                    }
                }
            }
        });

    }
}
