/*
 * Builds the signed query URL for a Taiwan payment page and passes recharge-record requests to
 * PaymentTWModel through one shared controller. The URL combines the caller's arguments with game,
 * role and server data read from GameInfoModel and settings from Config, and HttpProxy then
 * encodes it.
 */
package com.branefen.tw.payment;

import android.content.Context;

import com.iqiyi.gamesdk.purchase.listener.PaymentApiListener;
import com.iqiyi.gamesdk.purchase.listener.PaymentControllerListener;
import com.iqiyi.gamesdk.user.UserModel;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.openudid.UUID;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.sdk.utils.config.Config;
import com.mimelin.sdk.utils.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PaymentController {
    private PaymentTWModel mModel;
    /**
     * Created on the first getInstance call and reused afterwards, together with its single
     * PaymentTWModel.
     */
    private static PaymentController mInstance;
    private PaymentController(){
        mModel=new PaymentTWModel();
    }

    public static PaymentController getInstance(){
        if(mInstance==null)mInstance=new PaymentController();
        return mInstance;
    }

    public String getTWPaymentUrl(Context context,String qudaoId,String channel,String uid,String payType,String bank_code,int money,String currency_code,String customParameter) {
        String time = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 of the UserModel user id, game id, money, time and payment key,
        // joined with no separators. For money 150, the text 150 sits between the game id and the
        // millisecond timestamp, so the server must rebuild the string in the same order.
        String sign = MD5.stringToMd5(UserModel.getInstance().getUserId() + GameInfoModel.getInstance().getGameId() + money + time + Config.getInstance().getPaymentKey());
        String deviceId = UUID.getLocalUUID(context).trim();
        String imei = DeviceInfo.getImei(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("qudao_id", qudaoId);
        params.put("user_id", uid);
        params.put("money", String.valueOf(money));
        params.put("return_dev_info", customParameter);
        params.put("pay_type", payType);
        params.put("bank_code", bank_code);
        params.put("time", time);
        params.put("sign", sign);
        params.put("return_request", "json");
        params.put("game_id", GameInfoModel.getInstance().getGameId());
        // Dev builds send dev_server_id and other builds send server_id, so only one of the two
        // keys is ever present.
        if(ConfigManager.isDev()){
            params.put("dev_server_id", GameInfoModel.getInstance().getDEV_SERVER_ID());
        }else {
            params.put("server_id", GameInfoModel.getInstance().getServerId());
        }
        params.put("role_id", GameInfoModel.getInstance().getRoleId());
        params.put("device", "android");
        params.put("sdk_version", Config.getSDKVERSION());
        params.put("pay_ad_source", GameInfoModel.getInstance().getSOURCE());
        params.put("device_id", deviceId);
        params.put("currency_code", currency_code);

        // A null IMEI becomes an empty string, so the imei key is still sent.
        if(imei==null){
            imei="";
        }
        params.put("imei", imei);

        // Debug mode replaces the production payment URL with the debug one before encoding.
        String url = Config.getInstance().getTW_PAYMENTURL();
        if(Config.isDEBUG_MODE()){
            url = Config.getInstance().getTW_PAYMENTURLDEBUG();
        }
        return HttpProxy.getUrlWithQueryString(url,params,"UTF-8");
    }

    public void getPaymentRecord(Context context,String userId, String game_id, int month, int page_num, final PaymentControllerListener<JSONArray> apiListener){
           mModel.getSliderBarRechargeRecords(context, userId, game_id, month, page_num, new PaymentApiListener<JSONArray>(){
               @Override
               public void loadFinish(JSONArray json) {
                   // A null record array fires neither callback, so in that case the caller gets
                   // no reply.
                   if (json != null) {
                       apiListener.onSuccess(json);
                   }
               }

               @Override
               public void loadFailed(String error) {
                   apiListener.onFail(error);
               }
           });
    }
}
