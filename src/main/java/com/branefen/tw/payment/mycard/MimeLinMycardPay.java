/*
 * Runs a MyCard payment in two server round trips that share state through one singleton.
 * myCardPay makes a new MyCardSDK and requests an order with a signed parameter map, with a
 * progress activity shown until the reply arrives. On success, the returned authCode and orderCode
 * are stored in fields and the MyCard pay activity is launched. verifyMycardPayResult later sends
 * those stored values to a confirm endpoint. It must therefore run after a successful order
 * request, and the shared instance tracks only one payment at a time.
 */
package com.branefen.tw.payment.mycard;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.branefen.tw.activity.ProgressFragmentActivity;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.iqiyi.gamesdk.utils.secure.RSA;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.config.ConfigManager;
import com.mimelin.sdk.utils.config.PPSSDKCallbackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class MimeLinMycardPay{
    /**
     * Single shared instance whose fields carry the current payment from the order request to the
     * verify call.
     */
    private static MimeLinMycardPay myInstance;

    /**
     * Starts empty and is replaced by the server's authCode only when an order request succeeds.
     */
    String AuthCode = "";
    MyCardSDK sdk;
    Activity act;
    /**
     * Stays null until the first successful order request sets it from orderCode.
     */
    String orderId;

    /**
     * The test endpoints are used instead of the real ones whenever SdkConfig.isDebug is true.
     */
    String testUrl = "https://test.pay.example/mobile/api/pay";
    String testVerifyUrl = "https://test.pay.example/pay_center/notify/mycard_mobile_confirm";

    String realPayUrl = "https://pay.example/mobile/api/pay";
    String realVerifyUrl = "https://pay.example/pay_center/notify/mycard_mobile_confirm";


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MimeLinMycardPay getInstance() {
        if (myInstance == null) {
            myInstance = new MimeLinMycardPay();
        }
        return myInstance;
    }

    /**
     * A new MyCardSDK is bound to the given activity on every payment, so the pay screen opens
     * from the latest caller. The listener hears about failures only; a successful order hands
     * control to the SDK activity.
     */
    public void myCardPay(Activity context,String pp_user_id,String return_dev_info,String server_id,int money,PPSSDKCallbackListener listener){
        sdk = new MyCardSDK(context);
        getAuthCode(context, pp_user_id, return_dev_info, server_id, money, listener);
    }

    private void getAuthCode(final Activity context, final String pp_user_id, String return_dev_info, final String server_id, final int money, final PPSSDKCallbackListener listener){
        // Opens the plugin progress activity before the request; both callbacks close it again.
        GamePluginManager pluginManager = GamePluginManager.getInstance(context);
        GameIntent dlIntent = new GameIntent("com.mimelin.sdk", ProgressFragmentActivity.class);
        pluginManager.startPluginActivity(context, dlIntent);

        // The same millisecond string goes into the signature and the time parameter, so both
        // carry an identical value.
        String time = String.valueOf(System.currentTimeMillis());

        // MD5 of user id, game id, money and time joined with no separators, then the fixed
        // suffix. For example, user "u1", game "g1", money 100 and time "123" hash "u1g1100123"
        // plus the suffix.
        String sign = MD5.stringToMd5(
                pp_user_id + AppConfig.getInstance().getGameId() + money+time + "SIGN_SECRET_PLACEHOLDER"
        );

        Map<String, String> params = new HashMap<String, String>();
        // In dev mode only dev_server_id from AppConfig is sent, and the server_id argument is
        // ignored.
        if (ConfigManager.isDev()) {
            params.put("dev_server_id", AppConfig.getInstance().getDevServerId());
        } else {
            params.put("server_id", server_id);
        }
        params.put("user_id", pp_user_id);
        // A null return_dev_info is sent as an empty string.
        params.put("return_dev_info", return_dev_info == null ? "" : return_dev_info);
        params.put("game_id", AppConfig.getInstance().getGameId());
        params.put("qudao_id", "9104");
        params.put("device", "android");
        params.put("role_id", AppConfig.getInstance().getRoleId());
        params.put("money", String.valueOf(money));
        params.put("pay_ad_source", AppConfig.getInstance().getSource());
        params.put("device_id", DeviceInfo.getDeviceId(context).trim());

        // A null IMEI is sent as an empty string instead.
        String deviceId = DeviceInfo.getImei(context);
        if (deviceId == null) {
            deviceId = "";
        }
        params.put("imei", deviceId);
        params.put("return_request", "json");
        params.put("bank_code", "");
        params.put("pay_type", "MYCARD");
        params.put("time", time==null?"":time);
        params.put("sign", sign);

        String url = realPayUrl;
        if (SdkConfig.isDebug) {
            url = testUrl;//测试用
        }

        HttpProxy.get(context, url, params, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Closes the progress screen only if it still exists and is not already finishing.
                if (ProgressFragmentActivity.instance != null && !ProgressFragmentActivity.instance.isFinishing()) {
                    ProgressFragmentActivity.instance.finish();
                }
                String responseText = response.toString();
                JSONObject jso;
                try {
                    jso = new JSONObject(responseText);
                    // "is_success" is compared with "T" ignoring case; any other value reports -1
                    // with the requested money.
                    if (jso.getString("is_success").equalsIgnoreCase("T")) {
                        JSONObject data = jso.getJSONObject("data");
                        AuthCode = data.getString("authCode");
                        orderId = data.getString("orderCode");
                        // Starts the MyCard pay activity with the debug flag and the single auth
                        // code; its result does not come back through this listener.
                        sdk.StartPayActivityForResult(SdkConfig.isDebug, new String[] { AuthCode });
                    } else {
                        listener.paymentResult(-1, money);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String e) {
                if (ProgressFragmentActivity.instance != null && !ProgressFragmentActivity.instance.isFinishing()) {
                    ProgressFragmentActivity.instance.finish();
                }
                // On a network failure the error text is shown as a toast, then -1 is reported.
                GeneraryUsing.showToast(context, "payment:" + e);
                listener.paymentResult(-1, money);
            }
        });
    }


    /**
     * Confirms the payment with the stored AuthCode and orderId. Before any successful order these
     * are the empty string and null.
     */
    public void verifyMycardPayResult(Context context,final GamePlatformListener listener){
        Log.e("xx", "verify result");
        Map<String, String> params = new HashMap<String, String>();
        params.put("authCode", AuthCode);
        params.put("orderId", orderId);
        // Signs with RSA.SHA1 over auth code, the fixed suffix and order id, in that order.
        params.put("sign", RSA.SHA1(AuthCode + "SIGN_SECRET_PLACEHOLDER" + orderId));
        String url = realVerifyUrl;
        if (SdkConfig.isDebug) {
            url = testVerifyUrl;//测试用
        }
        Log.d("PPSLog",url);
        HttpProxy.get(context, url, params, new HttpListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                String responseText = response.toString();
                JSONObject jso;
                try {
                    jso = new JSONObject(responseText);
                    // A "code" of "0" (ignoring case) reports 1. Any other code, or a network
                    // failure, reports 0.
                    if (jso.getString("code").equalsIgnoreCase("0")) {
                        Log.e("xx", "verify result pass");
                        listener.paymentResult(1);
                    }else{
                        listener.paymentResult(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String e) {
                GeneraryUsing.showToast(context, "payment:" + e);
                listener.paymentResult(0);
            }
        });
    }


}
