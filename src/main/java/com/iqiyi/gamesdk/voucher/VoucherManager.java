/*
 * Fetches the current user's vouchers or card records and reports them through a two-method
 * Callback. Both fetch methods take the user id from the account session and send a request
 * through their own network helper. Both then check the reply the same way: status 0 leads to
 * Voucher.parseList, and a non-empty list goes to onResult. Every other reply, including a missing
 * or non-numeric status or an empty list, arrives as onResult(null), so onError is used only for a
 * null context or a failed request.
 */
package com.iqiyi.gamesdk.voucher;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherManager {
    private static VoucherManager instance = null;

    /**
     * onResult may receive null, which stands for both "no vouchers" and "unusable reply"; onError
     * carries the context message or a transport or API error message.
     */
    public interface Callback<T> {
        void onResult(T t);
        void onError(String message);
    }

    /**
     * Created on the first call, then kept in the static field and reused.
     */
    public static VoucherManager getInstance() {
        if (instance == null) {
            instance = new VoucherManager();
        }
        return instance;
    }

    private VoucherManager() {
    }

    public void fetchVouchers(final Context context, final Callback<List<Voucher>> callback) {
        // Reports the missing context through onError and returns without sending any request.
        if (context == null) {
            if(callback != null) callback.onError("Context can not null");
            return;
        }

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", AccountManager.getInstance().getUserSession().getUserId());
        requestParams.put("game_id", AppConfig.getInstance().getGameId());
        requestParams.put("game_category", "2");

        // 签名参数，用于生成 token
        Map<String, String> tokenParmas = new HashMap<>();
        // The token is built from this map, not from requestParams. It adds the URL-encoded route
        // and the SDK key, which are not sent as separate parameters, so user_id, game_id,
        // game_category and fr must stay equal in both maps for the token to cover the values
        // actually sent.
        tokenParmas.put("r", URLEncoder.encode("api/voucher/user"));
        tokenParmas.put("user_id", AccountManager.getInstance().getUserSession().getUserId());
        tokenParmas.put("game_id", AppConfig.getInstance().getGameId());
        tokenParmas.put("game_category", "2");
        tokenParmas.put("key", SdkConfig.getInstance().getKey());
        tokenParmas.put("fr", GameConfigs.getSdkVersion());

        requestParams.put("fr", GameConfigs.getSdkVersion());
        requestParams.put("token", CommonUtils2.buildSignedQuery(tokenParmas));

        String url = SdkConfig.voucherUrl;
        HttpUtil.post(context, url, requestParams,
                new StringCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result == null) {
                            callback.onResult(null);
                            return;
                        }

                        int status = -1;
                        try {
                            // Status is read as a string first. A missing key lands in the catch
                            // with status left at -1, and an empty or literal "null" value returns
                            // null before getInt is tried.
                            String statusStr = result.getString("status");
                            if (TextUtils.isEmpty(statusStr) || statusStr.equalsIgnoreCase("null")) {
                                callback.onResult(null);
                                return;
                            }
                            // Android's getInt accepts a numeric string, so "0" and 0 both pass.
                            // Text such as "ok" throws and is caught, which leaves status at -1
                            // and ends in onResult(null).
                            status = result.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 0) {
                            List<Voucher> vouchers = Voucher.parseList(result);
                            // Worked case: {"status":0,"data":[]} parses to an empty VoucherList,
                            // so the caller gets null rather than an empty list.
                            if (vouchers != null && vouchers.size() > 0) {
                                callback.onResult(vouchers);
                            } else {
                                callback.onResult(null);
                            }
                        } else {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A transport failure is the only route from this request to onError; its
                        // message is passed through unchanged.
                        callback.onError(errorMessage);
                    }
                });
    }

    /**
     * Reads card records from another endpoint: a GET on ver2/sdk/index.php, where the service
     * value Card.virtualCardRecord selects the operation. The request is signed with a sign value
     * instead of a token.
     */
    public void fetchCardRecords(final Context context, final Callback<List<Voucher>> callback) {
        if (context == null) {
            if(callback != null) callback.onError("Context can not null");
            return;
        }
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", AccountManager.getInstance().getUserSession().getUserId());
        requestParams.put("service", "Card.virtualCardRecord");
        // The sign depends only on the user id and a fixed suffix, so it is the same for every
        // call by the same user.
        String sign = SignUtil.sign(AccountManager.getInstance().getUserSession().getUserId() + "YOUR_SIGN_SECRET");
        requestParams.put("sign", sign);
        ApiClient.create(SdkConfig.apiUrl)
                .withService()
                .get("ver2/sdk/index.php", requestParams, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        // API-level errors reach the caller through onError with the exception's
                        // message; the success handler below follows the same steps as in
                        // fetchVouchers.
                        callback.onError(error.message);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result == null) {
                            callback.onResult(null);
                            return;
                        }

                        int status = -1;
                        try {
                            String statusStr = result.getString("status");
                            if (TextUtils.isEmpty(statusStr) || statusStr.equalsIgnoreCase("null")) {
                                callback.onResult(null);
                                return;
                            }
                            status = result.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status == 0) {
                            // Records are read from the same top-level data array as vouchers, so
                            // they come back as Voucher objects inside a VoucherList.
                            List<Voucher> vouchers = Voucher.parseList(result);
                            if (vouchers != null && vouchers.size() > 0) {
                                callback.onResult(vouchers);
                            } else {
                                callback.onResult(null);
                            }
                        } else {
                            callback.onResult(null);
                        }
                    }
                });
    }
}
