/*
 * Starts the payment flow chosen by the "type" extra and waits for its result. onCreate hands the
 * "successfulContent" extra to the WeChat SDK, WeChat H5 or UnionPay starter. onActivityResult
 * passes an accepted result to the matching handler, records it in mHasDealPayResult and finishes.
 * onDestroy reads that flag so that a UnionPay flow closed without a result is reported as
 * canceled.
 */
package com.mimelin.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mimelin.sdk.R;
import com.mimelin.sdk.payment.unionpay.UnionPayHandler;
import com.mimelin.sdk.payment.wechat.WechatH5Handler;
import com.mimelin.sdk.payment.wechat.WechatSdkHandler;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class GooglePlayActivity extends BaseFragmentActivity {


    /**
     * Values of the "type" extra. A missing extra means WEIXIN; any other value starts no payment
     * and leaves only the layout showing.
     */
    public static final int WEIXIN = 4;
    public static final int WEIXINH5 = 5;

    public static final int UPMP = 6;

    /**
     * Set only when onActivityResult forwards a result, so onDestroy can tell a completed flow
     * from an abandoned one.
     */
    private boolean mHasDealPayResult;

    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pps_purchases_activity);

        mHasDealPayResult = false;

        mType = getIntent().getIntExtra("type", WEIXIN);

        switch (mType) {

            case WEIXIN:
                initWeiXinPay();
                break;
            case WEIXINH5:
                initWeixinH5Pay();
                break;
            case UPMP:
                initUPPay();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only UnionPay gets a cancel callback here; the two WeChat types get nothing from this
        // method when the screen closes without a result.
        if (!mHasDealPayResult) {
            switch (mType) {
                case UPMP:
                    UnionPayHandler.getInstance().onPayCanceled();
                    break;
            }
        }
    }

    private void initWeiXinPay() {

        String successfulJugementUrl = getIntent().getStringExtra("successfulContent");
        WechatSdkHandler.getInstance().startPay(this, successfulJugementUrl);
    }

    private void initWeixinH5Pay() {
        String successfulJugementUrl = getIntent().getStringExtra("successfulContent");
        WechatH5Handler.getInstance().startPay(this, successfulJugementUrl);
    }

    private void initUPPay() {
        String successfulJugementUrl = getIntent().getStringExtra("successfulContent");
        // The extra is passed as the order argument, with UPPAY_MODE_TEST as the mode and the two
        // nulls filling the remaining arguments.
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, successfulJugementUrl, UPPAY_MODE_TEST);
    }

    private static final String UPPAY_MODE_TEST = "00";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each type has its own acceptance test: the WeChat SDK needs request code 0 and result
        // code 1, WeChat H5 needs only request code 100, and UnionPay accepts any non-null data. A
        // result that fails its test is ignored and the activity stays open.
        switch (mType) {
            case WEIXIN:
                if (requestCode == 0 && resultCode == 1) {
                    mHasDealPayResult = true;
                    WechatSdkHandler.getInstance().handlePayResult(data);
                    finish();
                }
                break;
            case WEIXINH5:
                if (requestCode == 100) {
                    mHasDealPayResult = true;
                    WechatH5Handler.getInstance().checkPayResult();
                    finish();
                }
                break;
            case UPMP:
                if (data != null) {
                    mHasDealPayResult = true;
                    UnionPayHandler.getInstance().handlePayResult(data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
