/*
 * Fetches the session user's virtual card list and marks a card as hidden. Each call posts a
 * signed parameter map to the same common endpoint through HttpUtil.request and hands the JSON
 * reply to a ResultCallback. To sign, each call joins a string with '|' and passes it to
 * SignUtil.sign. If the context is null, both calls report through onError at once and send
 * nothing. The manager holds no state beyond its lazily created shared instance.
 */
package com.iqiyi.gamesdk.card.api;

import android.content.Context;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.voucher.Voucher;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCardManager {

    private static VirtualCardManager instance;

    /**
     * Lazily creates one shared manager on first call.
     */
    public static VirtualCardManager getInstance() {
        if (VirtualCardManager.instance == null) {
            VirtualCardManager.instance = new VirtualCardManager();
        }
        return instance;
    }

    /**
     * Callback for both requests. fetchVirtualCards passes a List<Voucher> or null, and
     * updateHideStatus passes Integer 1 on success.
     */
    public interface ResultCallback<T> {

        void onSuccess(T data);

        void onError(String msg);
    }

    /**
     * 获取用户的虚拟卡列表
     */
    public void fetchVirtualCards(Context context, final ResultCallback<List<Voucher>> callback) {
        if (context == null) {
            if (callback != null) {
                callback.onError("");
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // 计算签名
        String strsign = "17" + "|" + "0" + "|" + "userVirtualCard" + "|" + "9" + "|" + AccountManager.getInstance().getUserSession().getUserId() + "";
        // The signed string joins fixed parts and the session user id with '|' in a set order, so
        // changing either changes the sign sent. The user id is read a second time below for the
        // userid parameter.
        String sign = SignUtil.sign(strsign);
        params.put("proid", "9");
        params.put("ifname", "userVirtualCard");
        params.put("userid", AccountManager.getInstance().getUserSession().getUserId());
        params.put("hide", "0");
        params.put("sign", sign);
        params.put("", "17");

        String url = SdkConfig.gameApiHost2 + "ver2/common/";

        // Only transport failure reaches callback.onError. A null reply, a code other than 200 or
        // an empty voucher list all come back as onSuccess(null), so callers must null-check the
        // data.
        HttpUtil.request(context, url, params, new StringCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    callback.onSuccess(null);
                    return;
                }

                // code starts at -1, so an unreadable code field falls through to onSuccess(null)
                // instead of throwing.
                int code = -1;
                try {
                    code = json.getInt("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 200) {
                    List<Voucher> vouchers = Voucher.parseInfoList(json);
                    // An empty parsed list is reported as null, not as an empty list. For example,
                    // zero vouchers gives onSuccess(null).
                    if (vouchers != null && vouchers.size() > 0) {
                        callback.onSuccess(vouchers);

                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String err) {
                callback.onError(err);
            }
        });


    }

    /**
     * 将指定的卡设置为隐藏
     */
    public void updateHideStatus(Context context, String cardIndex, final ResultCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onError("");
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        // 计算签名
        String strsign = "17" + "|" + "1" + "|" + cardIndex + "";
        // Here the signed string joins fixed parts and cardIndex, with no user id. cardIndex is
        // also sent as the ids parameter, so both carry the same value.
        String sign = SignUtil.sign(strsign);
        params.put("proid", "5");
        params.put("ifname", "uphidestat");
        params.put("hides", "1");
        params.put("ids", cardIndex);
        params.put("sign", sign);
        params.put("", "17");
        String url = SdkConfig.gameApiHost2 + "ver2/common/";
        // Success needs three checks in turn: the status text equals "200" ignoring case, a data
        // object is present, and its info text equals "1". Only then does the callback get Integer
        // 1. Every other outcome ends in onError, including a missing key that makes org.json
        // throw JSONException.
        HttpUtil.request(context, url, params, new StringCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    callback.onError("");
                    return;
                } else {
                    try {
                        String status = json.getString("");
                        if (status.equalsIgnoreCase("200")) {
                            JSONObject data = json.getJSONObject("data");
                            if (data == null) {
                                callback.onError("");
                            } else {
                                String info = data.getString("info");
                                if (info.equalsIgnoreCase("1")) {
                                    callback.onSuccess(Integer.valueOf(1));
                                } else {
                                    callback.onError("");
                                }
                            }

                        } else {
                            callback.onError("");
                        }

                    } catch (JSONException e) {
                        callback.onError("");
                        e.printStackTrace();
                    }


                }

            }

            @Override
            public void onFailure(String err) {
                // Transport errors pass the HttpUtil message through unchanged.
                callback.onError(err);

            }
        });


    }

}
