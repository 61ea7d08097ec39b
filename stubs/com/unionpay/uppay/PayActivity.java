package com.unionpay.uppay;

import android.app.Activity;

/**
 * Stand-in for the UnionPay SDK's pay screen (the UnionPay jar is not served). It is named as the
 * pay screen only; UPPayAssistEx never starts it.
 */
public class PayActivity extends Activity {
}
