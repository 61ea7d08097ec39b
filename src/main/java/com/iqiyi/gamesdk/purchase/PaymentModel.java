/*
 * Provides two payment helpers. One forwards a payment log to ActionModel. The other queries a
 * user's recharge records from the server for the slide-bar menu. The query builds a parameter map
 * with an MD5 signature and sends a GET to ver2/interface/payRecordQuery through RetrofitClient at
 * SdkConfig.baseUrl. It reports the outcome to the optional PaymentApiListener from the subscriber
 * callbacks.
 */
package com.iqiyi.gamesdk.purchase;

import android.content.Context;

import com.iqiyi.gamesdk.purchase.listener.PaymentApiListener;
import com.iqiyi.gamesdk.retrofit.BaseSubscriber;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.retrofit.RetrofitClient;
import com.iqiyi.gamesdk.statistics.ActionModel;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModel {

    protected void writePaymentLogToSQLite(Context context, String game_id, String paymentLog, String channel, String dev_server_id) {
        // Passes the log fields on to ActionModel with the last argument fixed to true.
        ActionModel.writePyamentLogToSqlite(game_id, paymentLog, channel, dev_server_id, true);
    }


    /**
     * 侧滑菜单-》充值记录
     */
    public void getSliderBarRechargeRecords(Context context, String passportId, String gameId, int month, int currentPage,
                                            PaymentApiListener<JSONArray> resultCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", passportId);
        // ty and op are always sent as empty strings.
        params.put("ty", "");
        params.put("op", "");
        params.put("game_id", gameId);
        // The signature is the MD5 of passportId, the fixed text ppspay%record%query and gameId,
        // concatenated in that order. A null id becomes the text "null" in the signed string.
        String str = passportId + "ppspay%record%query" + gameId;
        params.put("sign", MD5.stringToMd5(str));
        // month and currentPage are sent as decimal text; for example, month 3 becomes
        // searchdateflag "3".
        String searchdateflag = String.valueOf(month);
        String page = String.valueOf(currentPage);
        params.put("searchdateflag", searchdateflag == null ? "" : searchdateflag);
        params.put("page", page == null ? "" : page);
        RetrofitClient.getInstance(SdkConfig.baseUrl).createBaseApi().get("ver2/interface/payRecordQuery", params, new
                BaseSubscriber<JSONObject>() {
                    @Override
                    public void onError(ExceptionHandle.ResponeThrowable e) {
                        // The listener is optional, and failures are dropped when it is null.
                        if (resultCallback != null) {
                            resultCallback.loadFailed(e.message);
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            // A null body is reported as a failure and ends handling here.
                            if (jsonObject == null) {
                                if (resultCallback != null) {
                                    resultCallback.loadFailed("获取信息失败");
                                }
                                return;
                            }
                            // getString throws JSONException when status is missing, and the catch
                            // below reports that as a parse failure.
                            String status = jsonObject.getString("status");
                            // Only status "6" delivers the msg array to loadFinish. Any other
                            // status returns without calling the listener.
                            if (status.equals("6")) {//充值记录查询接口 返回结果 status:6
                                JSONArray data = jsonObject.getJSONArray("msg");
                                if (resultCallback != null) {
                                    resultCallback.loadFinish(data);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (resultCallback != null) {
                                resultCallback.loadFailed("数据解析异常");
                            }
                        }
                    }
                });
    }
}
