/*
 * Shows a non-cancelable payment tip in one of two layouts. One is a single-button notice for an
 * app that is not installed, a payment failure or a payment success. The other is a
 * cancel/continue pair shown after the user tries to close payment. Views are bound in onCreate,
 * so setFrom works only after the dialog has been created, for example after show(). Each button
 * reports to an optional PaymentController.DialogCallBack and then dismisses, and the cancel
 * button also finishes the host activity.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.PaymentController;

/**
 * 支付提示窗口
 */
public class PayTipDialog extends Dialog implements View.OnClickListener{

    private TextView tip;                   //提示文字
    private Button tipBtn;                  //提示窗口按钮
    private Button closeCancelBtn;          //取消支付按钮
    private Button closeContinueBtn;        //继续支付按钮
    private LinearLayout tipLayout;         //基础提示布局
    private LinearLayout tipCloseLayout;    //退出提示布局
    /**
     * Kept for the string lookups in setFrom and for finishing the host on cancel.
     */
    private Context mContext;
    /**
     * Source codes for setFrom. Any other value leaves both layouts and the text as they were.
     */
    public final int WX_NOT_INSTALL_TIP = 1;    //微信未安装
    public final int PAYMENT_CLOSE = 2;         //支付被关闭
    public final int PAY_FAILED = 3;            //支付失败
    public final int PAY_SUCCESS = 4;           //支付成功
    /**
     * Optional. When it is null, the buttons only dismiss, and the cancel button also finishes the
     * host.
     */
    private PaymentController.DialogCallBack dialogCallBack;

    public PayTipDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public PayTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * 设置页面来源，根据来源设置不同布局及文案
     * @param type
     */
    public void setFrom(int type){
        // Each case shows exactly one of the two layouts and sets the shared tip text. For
        // example, PAYMENT_CLOSE (2) shows the cancel/continue pair with the quit message and
        // hides the single button.
        switch (type){
            case WX_NOT_INSTALL_TIP:    //未安装微信提醒
                tipLayout.setVisibility(View.VISIBLE);
                tipCloseLayout.setVisibility(View.GONE);
                tip.setText(mContext.getString(R.string.iqiyigame_wx_not_install_warning));
                break;
            case PAYMENT_CLOSE:         //点击关闭按钮
                tipCloseLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                tip.setText(mContext.getString(R.string.iqiyigame_pay_quit_msg));
                break;
            case PAY_FAILED:            //支付失败
                tipLayout.setVisibility(View.VISIBLE);
                tipCloseLayout.setVisibility(View.GONE);
                tip.setText(mContext.getString(R.string.mimelin_payment_failed));
                break;
            case PAY_SUCCESS:          //支付成功
                tipLayout.setVisibility(View.VISIBLE);
                tipCloseLayout.setVisibility(View.GONE);
                tip.setText(mContext.getString(R.string.mimelin_payment_success));
                break;
        }
    }

    /**
     * 设置点击回调
     * @param dialogCallBack
     */
    public void setDialogCallBack(PaymentController.DialogCallBack dialogCallBack){
        this.dialogCallBack = dialogCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_tip_dialog);
        // initView must run after setContentView, because it looks up views in this layout.
        initView();
        // A back press does not close the dialog, so only the buttons dismiss it.
        setCancelable(false);
    }

    /**
     * 加载视图
     */
    private void initView() {
        tip = (TextView)findViewById(R.id.pay_tip_text);
        tipBtn = (Button)findViewById(R.id.pay_tip_button);
        closeCancelBtn = (Button)findViewById(R.id.pay_tip_close_cancel_btn);
        closeContinueBtn = (Button)findViewById(R.id.pay_tip_close_continue_btn);
        tipLayout = (LinearLayout)findViewById(R.id.pay_tip_layout);
        tipCloseLayout = (LinearLayout)findViewById(R.id.pay_tip_close_layout);

        tipBtn.setOnClickListener(this);
        closeCancelBtn.setOnClickListener(this);
        closeContinueBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm button and the cancel-payment button both call onConfirm. The
        // continue-payment button calls onCancel.
        switch (v.getId()){
            case R.id.pay_tip_button:       //确认按钮
                if (dialogCallBack != null){
                    dialogCallBack.onConfirm();
                }
                dismiss();
                break;
            // Cancelling payment also finishes the host, so for this button the dialog's context
            // must be an Activity or the cast fails.
            case R.id.pay_tip_close_cancel_btn:     //取消支付按钮
                if (dialogCallBack != null){
                    dialogCallBack.onConfirm();
                }
                dismiss();
                ((Activity) mContext).finish();
                break;
            // Continuing leaves the host open and reports onCancel, the opposite of the
            // cancel-payment button.
            case R.id.pay_tip_close_continue_btn:   //继续支付按钮
                if (dialogCallBack != null){
                    dialogCallBack.onCancel();
                }
                dismiss();
                break;
        }
    }
}
