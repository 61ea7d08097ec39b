package com.mimelin.sdk.payment.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.mimelin.sdk.payment.PayCallback;

/**
 * Stand-in for the UnionPay payment handler (the UnionPay SDK is not served). It never pays: every
 * payment is answered at once as cancelled, so no payment is ever pending and the results the
 * pay activity hands back change nothing.
 */
public class UnionPayHandler {

    private static UnionPayHandler instance;

    public static UnionPayHandler getInstance() {
        if (instance == null) {
            instance = new UnionPayHandler();
        }
        return instance;
    }

    public void pay(Activity activity, String orderId, int amount, PayCallback callback) {
        if (callback != null) {
            callback.onFailure("支付已取消");
        }
    }

    public void onPayCanceled() {
    }

    public void handlePayResult(Intent data) {
    }
}
