package com.mimelin.sdk.payment.wechat;

import android.app.Activity;
import android.content.Intent;

import com.mimelin.sdk.payment.PayCallback;

/**
 * Stand-in for the WeChat SDK payment handler (the payment service is not available). It never
 * pays: every payment is answered at once as cancelled, and a pay activity handed to startPay is
 * closed unpaid.
 */
public class WechatSdkHandler {

    private static WechatSdkHandler instance;

    public static WechatSdkHandler getInstance() {
        if (instance == null) {
            instance = new WechatSdkHandler();
        }
        return instance;
    }

    public void pay(Activity activity, String orderId, int amount, PayCallback callback) {
        if (callback != null) {
            callback.onFailure("支付已取消");
        }
    }

    public void startPay(Activity activity, String payInfo) {
        activity.finish();
    }

    public void handlePayResult(Intent data) {
    }
}
