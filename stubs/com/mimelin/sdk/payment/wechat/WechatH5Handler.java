package com.mimelin.sdk.payment.wechat;

import android.app.Activity;

import com.mimelin.sdk.payment.PayCallback;

/**
 * Stand-in for the WeChat H5 payment handler (the payment service is not available). It never
 * pays: every payment is answered at once as cancelled, and a pay activity handed to startPay is
 * closed unpaid.
 */
public class WechatH5Handler {

    private static WechatH5Handler instance;

    public static WechatH5Handler getInstance() {
        if (instance == null) {
            instance = new WechatH5Handler();
        }
        return instance;
    }

    public void pay(Activity activity, String orderId, int amount, String productId, String channelId,
                    String payMode, PayCallback callback) {
        pay(activity, orderId, amount, productId, channelId, payMode, callback, null);
    }

    public void pay(Activity activity, String orderId, int amount, String productId, String channelId,
                    String payMode, PayCallback callback, String payType) {
        if (callback != null) {
            callback.onFailure("支付已取消");
        }
    }

    public void startPay(Activity activity, String payUrl) {
        activity.finish();
    }

    public void checkPayResult() {
    }
}
