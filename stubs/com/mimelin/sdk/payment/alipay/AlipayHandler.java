package com.mimelin.sdk.payment.alipay;

import android.app.Activity;

import com.mimelin.sdk.payment.PayCallback;

/**
 * Stand-in for the Alipay payment handler (the Alipay SDK is not served). It never pays: every
 * payment is answered at once as cancelled, so the order stays unpaid.
 */
public class AlipayHandler {

    private static AlipayHandler instance;

    public static AlipayHandler getInstance() {
        if (instance == null) {
            instance = new AlipayHandler();
        }
        return instance;
    }

    public void pay(Activity activity, String orderId, int amount, PayCallback callback) {
        if (callback != null) {
            callback.onFailure("支付已取消");
        }
    }
}
