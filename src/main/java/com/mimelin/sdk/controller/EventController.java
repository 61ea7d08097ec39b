/*
 * Wraps the SDK's network calls for event and exit-dialog features. getEventGameId caches a
 * dash-joined list of game ids in the "event_game" preferences. loginEvent reads that cache and
 * posts a signed login event only when the current game id is in the list from an earlier refresh.
 * getExitInfo fetches the exit-dialog texts, while getVipInPayList and getVoucherList forward
 * product and voucher lookups. These three report through EventControllerListener.
 */
package com.mimelin.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.listener.ResultListener;
import com.iqiyi.gamesdk.core.order.VipProduct;
import com.iqiyi.gamesdk.core.order.Voucher;
import com.iqiyi.gamesdk.log.AppLog;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.data.ExitInfo;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventController {

    /**
     * 登录投递
     */
    public static void loginEvent(Context context) {
        SharedPreferences eventGamePref = context.getSharedPreferences("event_game", Context.MODE_PRIVATE);
        String gameIds = eventGamePref.getString("gameId", "");
        // An empty cache, from no refresh yet, a failed refresh or a non-zero status, means no
        // event is sent.
        if (!TextUtils.isEmpty(gameIds)) {
            // Example: cached "12-34" splits to ["12","34"], so a current game id of "34" proceeds
            // and "5" returns.
            String[] gameIdsList = gameIds.split("-");
            boolean togleGame = false;
            for (int i = 0; i < gameIdsList.length; i++) {
                if (AppConfig.getInstance().getGameId().equals(gameIdsList[i])) {
                    togleGame = true;
                    break;
                }
            }
            if (!togleGame) {
                return;
            }
            UserInfo user = UserInfo.getInstance();
            if (user == null || user.getUid() == null) {
                return;
            }
            String gameId = AppConfig.getInstance().getGameId().trim();
            String userId = user.getUid();

            // The signature covers the game id, the fixed string, the user id and the action, in
            // that order, matching the params sent.
            String sign = SignUtil.sign(gameId + "YOUR_ACTIVE_CHECK_SALT" + userId + "login");
            Map<String, String> params = new HashMap<String, String>();
            params.put("game_id", gameId);
            params.put("user_id", userId);
            params.put("action", "login");
            params.put("sign", sign);
            HttpUtil.request(
                    context,
                    SdkConfig.BASE_URL + "ver2/game/index.php?service=Transfer.activeConditionCheck",
                    params,
                    new StringCallback<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject data) {
                            try {
                                int status = data.getInt("status");
                                if (status == 0) {
                                    AppLog.info("登录活动投递成功");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Failures are ignored and the event is not retried.
                        @Override
                        public void onFailure(String msg) {

                        }
                    });
        }
    }

    /**
     * 请求退出框数据
     * @param listener
     */
    public static void getExitInfo(final EventControllerListener<ExitInfo> listener){
        // The id and dt values are fixed. sign_key is added only for signing and removed before
        // the post, so it is not sent as a parameter.
        Map<String ,String> param = new HashMap();
        param.put("id","744");
        param.put("dt","1");
        String sign_key;
        if(SdkConfig.getInstance().isSandbox()){
            sign_key = SdkConfig.SANDBOX_SIGN_KEY;
        }else{
            sign_key = SdkConfig.SIGN_KEY;
        }
        param.put("sign_key", sign_key);
        // The signature is built over the map while it still holds sign_key, so the put, sign,
        // remove, put order matters.
        String sign = CommonUtils2.buildSignedQuery(param);
        param.remove("sign_key");
        param.put("sign", sign);
        final String gameId  = AppConfig.getInstance().getGameId();
        ApiClient.create(SdkConfig.BASE_URL, 3).withService()
                .post(SdkConfig.EXIT_INFO_PATH,param,new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException apiException) {
                        if(null!=listener){
                            listener.onFailed("");
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            boolean hasGameId = false;
                            // A missing level anywhere in this path throws JSONException, which
                            // ends in onFailed.
                            JSONArray contentArray = data.getJSONObject("data")
                                    .getJSONObject("positions")
                                    .getJSONObject("1210")
                                    .getJSONArray("contents");
                            JSONObject elements = new JSONObject(),jsonTotal = new JSONObject();
                            ExitInfo exitInfo = new ExitInfo();
                            exitInfo.setGameId(gameId);
                            // An empty contents array yields an ExitInfo with only the game id
                            // set.
                            if(null==contentArray||contentArray.length()==0){
                                listener.onSuccess(exitInfo);
                                return;
                            }
                            // An entry whose game_id matches the current game wins and ends the
                            // loop. Otherwise the elements of the last entry with game_id "6284"
                            // are kept as the fallback.
                            for(int i=0;i<contentArray.length();i++){
                                if(contentArray.getJSONObject(i).has("game_id")
                                        &&gameId.equals(contentArray.getJSONObject(i).getString("game_id"))){
                                    hasGameId = true;
                                    jsonTotal = contentArray.getJSONObject(i).getJSONObject("elements");
                                    break;
                                }
                                else if(contentArray.getJSONObject(i).has("game_id")&&contentArray.getJSONObject(i).getString("game_id").equals("6284")){
                                    elements = contentArray.getJSONObject(i).getJSONObject("elements");
                                }
                            }
                            // With neither a match nor a fallback, elements is an empty object, so
                            // the lookups below throw and the listener gets onFailed.
                            elements = hasGameId?jsonTotal:elements;
                            // Each field reads the "content" string of one numbered element; all
                            // six must be present or the whole result fails.
                            exitInfo.setTitle(elements.getJSONObject("6240").getString("content"));
                            exitInfo.setContent(elements.getJSONObject("6241").getString("content"));
                            exitInfo.setConfirmText(elements.getJSONObject("6243").getString("content"));
                            exitInfo.setCancelText(elements.getJSONObject("6244").getString("content"));
                            exitInfo.setConfirmUrl(elements.getJSONObject("6245").getString("content"));
                            exitInfo.setCancelUrl(elements.getJSONObject("6246").getString("content"));
                            listener.onSuccess(exitInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(null!=listener){
                                listener.onFailed("");
                            }
                        }
                    }
                });
    }

    /**
     * Forwards vipType to VipProduct and passes the result object through. A null listener throws
     * when a result arrives but is skipped on error.
     */
    public static void getVipInPayList(String vipType, final EventControllerListener<JSONObject> listener){
        VipProduct.getInstance().requestProducts(vipType, new ResultListener<JSONObject>(){
            @Override
            public void onResult(JSONObject object) {
                if(null==listener){
                    throw new NullPointerException("eventcontrollerlistener can not be null");
                }
                if(!object.toString().equals("")){
                    listener.onSuccess(object);
                }
            }
            @Override
            public void onError(ApiExceptions.ApiException e) {
                e.printStackTrace();
                if(null!=listener){
                    listener.onFailed(e.message);
                }
            }
        });
    }

    /**
     * Refreshes the cache that loginEvent reads. Any outcome other than status 0 with a parsable
     * data array, including network failure, stores an empty string. That disables loginEvent
     * until the next successful refresh.
     */
    public static void getEventGameId(final Context context) {
        HttpUtil.request(context,
                         SdkConfig.BASE_URL + "ver2/g/index.php?service=Transfer.getMobileGameByAction&action=login&game_id=" + AppConfig
                             .getInstance().getGameId(),
                         null,
                new StringCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        SharedPreferences eventInfoPref = context.getSharedPreferences("event_game", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = eventInfoPref.edit();
                        try {
                            int status = data.getInt("status");
                            if (status == 0) {
                                // Example: data [{"game_id":"12"},{"game_id":"34"}] is stored as
                                // "12-34", the separator loginEvent splits on.
                                StringBuffer gameIds = new StringBuffer();
                                JSONArray jsonList = data.getJSONArray("data");
                                for (int i = 0; i < jsonList.length(); i++) {
                                    JSONObject object = jsonList.getJSONObject(i);
                                    gameIds.append(object.getString("game_id"));
                                    if (i < jsonList.length() - 1) {
                                        gameIds.append("-");
                                    }
                                }
                                editor.putString("gameId", gameIds.toString());
                                // commit writes synchronously on this callback's thread, unlike
                                // apply.
                                editor.commit(); //提交修改
                            } else {
                                editor.putString("gameId", "");
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            editor.putString("gameId", "");
                            editor.commit();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SharedPreferences eventInfoPref = context.getSharedPreferences("event_game", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = eventInfoPref.edit();
                        editor.putString("gameId", "");
                        editor.commit();
                    }
                });
    }

    /**
     * 请求当前用户在本游戏可用的代金券，结果在界面线程回调
     * @param activity
     * @param listener
     */
    public static void getVoucherList(final Activity activity, final EventControllerListener<List<Voucher>> listener){
        // The uid and game id are read on the calling thread before the worker starts, so
        // UserInfo.getInstance() must return an instance here.
        final String uid = UserInfo.getInstance().getUid();
        final String gameId = AppConfig.getInstance().getGameId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchVouchers runs on a plain background thread; a null result is reported as
                // onFailed with an empty message.
                final List<Voucher> vouchers = Voucher.getInstance().fetchVouchers(uid, gameId);
                // Results are delivered on the activity's UI thread, and with a null listener they
                // are dropped.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (vouchers != null) {
                            listener.onSuccess(vouchers);
                        } else {
                            listener.onFailed("");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Callback pair for getExitInfo, getVipInPayList and getVoucherList. onFailed gets an empty
     * string, except for VIP errors, which pass the exception message.
     */
    public interface EventControllerListener<T>{
        void onSuccess(T data);
        void onFailed(String msg);
    }
}
