package com.unionpay;

import android.app.Activity;

/**
 * Stand-in for the UnionPay SDK's launcher (the UnionPay jar is not served). It starts no payment:
 * the calling pay activity is closed unpaid, which the caller reports as cancelled.
 */
public class UPPayAssistEx {

    /**
     * Ignores tn and mode, which the real UnionPay launcher hands to its pay screen to start the
     * payment.
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                     String tn, String mode) {
        activity.finish();
    }
}
