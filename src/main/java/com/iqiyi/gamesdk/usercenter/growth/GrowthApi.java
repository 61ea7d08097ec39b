/*
 * Calls the user-growth service for a user's growth info and available gold coins. fetchUserInfo
 * works asynchronously through HttpUtil and reports to a ResultCallback, while
 * getAvailableGoldCoin calls HttpSync.getSync and returns the parsed GoldCoinInfo directly. Both
 * send service, user_id and a token built from a map that also holds sign_key. When a first reply
 * carries ret 20000, each path fetches the server time and sends the request once more, with no
 * further resync.
 */
package com.iqiyi.gamesdk.usercenter.growth;

import android.content.Context;

import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.iqiyi.gamesdk.utils.network.sync.HttpSync;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthApi {

    public static void fetchUserInfo(final Context context , String userId , final ResultCallback<GrowthInfo> callback){
        // Starts the first attempt: timestamp 0 falls back to the local clock, and syncFirst true
        // allows one resync.
        requestUserInfo(context , userId , 0 , true , callback);
    }


    private static void requestUserInfo(final Context context, final String userId, long timestamp , final boolean syncFirst, final ResultCallback<GrowthInfo> callback) {

        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        if((timestamp+"").length() == 10){
            timestamp = timestamp * 1000;
        }

        // The sign_key entry only goes into the token string; params carries service, user_id and
        // that token, never the key on its own.
        HashMap<String, String> src = new HashMap<String, String>();
        src.put("service", "UserCenter.getUserInfo");
        src.put("user_id", userId);
        src.put("sign_key", "YOUR_SIGN_KEY");
        String token = CommonUtils2.buildQueryString(src);

        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "UserCenter.getUserInfo");
        params.put("user_id", userId);
        params.put("token", token);

        HttpUtil.requestAsync(context ,  SdkConfig.BASE_URL + "ver2/usergrowth/index.php/" , params , new StringCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {

                // A reply with no int ret throws JSONException here; it is printed and the reply
                // still goes to the parser.
                try {
                    // ret 20000: fetch the server time once and retry
                    if(result!=null && result.getInt("ret")==20000 && syncFirst){
                        // The repeat runs with syncFirst false, so a second 20000 is parsed
                        // instead of resynced, which stops the chain after one round.
                        syncServerTime(context , userId , callback);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null result also reaches this point; GrowthParser then returns null, so the
                // callback can receive onResult(null).
                GrowthParser parser = new GrowthParser();
                callback.onResult(parser.parse(result));
            }

            @Override
            public void onFailure(String error) {
                // A network failure reaches the callback as an ApiException with code 1000
                // wrapping the error text; this path never retries.
                callback.onApiError(new ApiExceptions.ApiException(new Throwable(error), 1000));
            }

        });

    }

    /**
     * Returns null when the request, the JSON parsing or GoldCoinParser fails; exceptions are
     * printed, not thrown.
     */
    public static GoldCoinInfo getAvailableGoldCoin(final Context context , String userId){
        GoldCoinInfo goldCoinInfo = null;
        try {
            goldCoinInfo = queryGoldCoin(context , userId , 0 , true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goldCoinInfo;
    }

    private static GoldCoinInfo queryGoldCoin(final Context context, final String userId, long timestamp , boolean syncFirst) {

        GoldCoinInfo goldCoinInfo = null;

        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        if((timestamp+"").length() == 10){
            timestamp = timestamp * 1000;
        }

        HashMap<String, String> src = new HashMap<String, String>();
        src.put("service", "UserCenter.getAvailableGoldCoinForPay");
        src.put("user_id", userId);
        src.put("sign_key", "YOUR_SIGN_KEY");
        String token = CommonUtils2.buildQueryString(src);

        Map<String, String> params = new HashMap<String, String>();

        HttpSync httpClient = new HttpSync();
        params.put("service", "UserCenter.getAvailableGoldCoinForPay");
        params.put("user_id", userId);
        params.put("token", token);

        // The response arrives as an Object whose toString is parsed as JSON below.
        Object result = httpClient.getSync(SdkConfig.BASE_URL + "ver2/usergrowth/index.php/" , params);

        try {

            JSONObject result2 = null;

            // A null response leaves result2 null, which GoldCoinParser turns into a null
            // GoldCoinInfo.
            if(result!=null){
                result2 = new JSONObject(result.toString());
            }

            // ret 20000: fetch the server time once and retry
            if(result2!=null && result2.getInt("ret")==20000 && syncFirst){
                // A failed time lookup yields 0, which queryGoldCoinOnce replaces with the local
                // clock.
                long t = getServerTimestamp();
                // queryGoldCoinOnce has no ret check, so this is the only repeat.
                goldCoinInfo = queryGoldCoinOnce(context , userId , t);
            }else{
                GoldCoinParser parser = new GoldCoinParser();
                goldCoinInfo = parser.parse(result2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return goldCoinInfo;
    }


    /**
     * A single repeat of queryGoldCoin without the 20000 check; the reply is parsed as it is, and
     * a body that is not valid JSON returns null.
     */
    private static GoldCoinInfo queryGoldCoinOnce(final Context context, final String userId, long timestamp) {

        GoldCoinInfo goldCoinInfo = null;

        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        if((timestamp+"").length() == 10){
            timestamp = timestamp * 1000;
        }

        HashMap<String, String> src = new HashMap<String, String>();
        src.put("service", "UserCenter.getAvailableGoldCoinForPay");
        src.put("user_id", userId);
        src.put("sign_key", "YOUR_SIGN_KEY");
        String token = CommonUtils2.buildQueryString(src);

        Map<String, String> params = new HashMap<String, String>();

        HttpSync httpClient = new HttpSync();
        params.put("service", "UserCenter.getAvailableGoldCoinForPay");
        params.put("user_id", userId);
        params.put("token", token);

        Object result = httpClient.getSync(SdkConfig.BASE_URL + "ver2/usergrowth/index.php/" , params);

        JSONObject result2 = null;
        try {

            if(result!=null){
                result2 = new JSONObject(result.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return goldCoinInfo;
        }

        GoldCoinParser parser = new GoldCoinParser();
        goldCoinInfo = parser.parse(result2);

        return goldCoinInfo;
    }

    /**
     * The asynchronous counterpart of getServerTimestamp, used by fetchUserInfo; the time request
     * leads to one requestUserInfo call with syncFirst false, passing the server timestamp when it
     * parses and 0 after a null reply, an exception or a failure.
     */
    private static void syncServerTime(final Context context, final String userId, final ResultCallback<GrowthInfo> callback) {
        HttpUtil.requestAsync(context,  SdkConfig.SERVER_TIME_URL , null , new StringCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                if(result == null){
                    requestUserInfo(context, userId, 0 , false , callback);
                    return;
                }

                try {
                    JSONObject data = result.getJSONObject("data");
                    if(data!=null){
                        // optLong gives 0 when timestamp is absent or not numeric, which
                        // requestUserInfo treats as the local clock.
                        long timestamp = data.optLong("timestamp");
                        requestUserInfo(context, userId, timestamp , false , callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestUserInfo(context, userId, 0 , false , callback);
                }
            }

            @Override
            public void onFailure(String error) {
                requestUserInfo(context, userId, 0 , false , callback);
            }
        });
    }

    /**
     * Reads data.timestamp from the server-time URL; any failure, including a null response that
     * leaves result null before getJSONObject, is caught and leaves the result at 0.
     */
    private static long getServerTimestamp(){

        HttpSync httpClient = new HttpSync();
        Object data = httpClient.getSync(SdkConfig.SERVER_TIME_URL);

        long timestamp = 0;

        try {

            JSONObject result = null;

            if(data!=null){
                result = new JSONObject(data.toString());
            }

            JSONObject data1 = result.getJSONObject("data");
            if(data1!=null){
                timestamp = data1.optLong("timestamp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }
}
