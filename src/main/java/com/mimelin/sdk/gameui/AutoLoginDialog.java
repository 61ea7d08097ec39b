/*
 * Shows a loading dialog that cannot be cancelled while a launch auth request runs for the cached
 * account, then acts on the response code. Success codes set user type 1 and finish the host
 * activity. Codes 10015 and 10016 may open ToastActivity. Any other code, an API error, or a
 * response that fails the time check goes to AutoLoginErrorDialog. The context must be an
 * Activity, because it is cast to one to call finish and to start activities.
 */
package com.mimelin.sdk.gameui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.ToastActivity;

public class AutoLoginDialog extends Dialog implements DialogInterface.OnDismissListener {
    private Context context;
    private TextView accountTipView;
    private TextView loadingTextView;
    private ImageView loadingImageView;
    private AnimationDrawable loadingAnimation;
    /**
     * Passed unchanged to the page report, the launch record and the failure report, so all three
     * events carry the same origin value.
     */
    private String source;

    public AutoLoginDialog(@NonNull Context context, @StyleRes int themeResId, String source) {
        super(context, themeResId);
        this.context = context;
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_auto_login);
        // Registering itself as the dismiss listener lets onDismiss stop the loading animation
        // however the dialog closes. Back presses and outside touches cannot close it, so in
        // practice only the auth callback dismisses it.
        setOnDismissListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        bindViews();

        // Runs after bindViews because startAutoLogin writes to the bound views and starts the
        // animation.
        startAutoLogin();
    }

    private void bindViews() {
        accountTipView = (TextView) findViewById(R.id.tv_account_tip);
        loadingTextView = (TextView) findViewById(R.id.tv_loading);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        // The cast needs the loading image's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
    }

    private void startAutoLogin() {
        if (!AccountManager.getInstance().isLoginFinished()) {
            ((Activity) context).finish();
            return;
        }

        String account = AccountManager.getInstance().getCachedAccount(context);

        accountTipView.setText("用户：" + account);
        loadingTextView.setText(context.getString(R.string.iqiyigame_launch_check_loading));
        loadingAnimation.start();

        // Captured before the request is sent so the callback can check the response against it
        // with isTimeMatching.
        final String startTime = GameStartupAuth.currentTimeSeconds();

        GameActionController.getInstance().reportVipPage(context, source);

        GameStartupAuth.requestVipAuth(context, startTime, new ResultCallback<HttpResponseEntity>() {
            @Override
            public void onResult(HttpResponseEntity httpResponseEntity) {
                // The launch is recorded for every response, before the dialog is dismissed and
                // before the code is parsed.
                GameStartupAuth.getInstance().recordLaunch((Activity) context, source, httpResponseEntity);

                dismiss();

                int statusCode = Integer.valueOf(httpResponseEntity.getCode());

                // A response that fails the time check is rewritten to code 0 with empty data and
                // message. It then falls to the default branch: user type becomes 0 and the error
                // dialog shows its timeout text with a retry button.
                if (!GameStartupAuth.getInstance().isTimeMatching(httpResponseEntity, startTime)) {
                    statusCode = 0;
                    httpResponseEntity.setCode(String.valueOf(0));
                    httpResponseEntity.setData("");
                    httpResponseEntity.setMsg("");
                }

                switch (statusCode) {
                    case 10010:
                    case 10007:
                    case 200:
                        AccountManager.getInstance().setUserType(1);
                        ((Activity) context).finish();
                        break;
                    default:
                        AccountManager.getInstance().setUserType(0);
                        // Among non-success codes, only 10015 and 10016 skip the error dialog.
                        // They are stored as the login type and may open ToastActivity instead.
                        if (10015 == statusCode || 10016 == statusCode) {
                            AccountManager.getInstance().setLoginType(statusCode);

                            int userType = AccountManager.getInstance().getCachedUserType(context);
                            // When the cached user type is 30 or 28, nothing further opens, and
                            // this dialog is already dismissed.
                            if (userType != 30 && userType != 28) {
                                Intent it = new Intent();
                                it.setComponent(new ComponentName("com.mimelin.sdk", ToastActivity.class.getName()));
                                // The whole response is forwarded under the key data; the cast
                                // requires the entity to be Parcelable.
                                it.putExtra("data", (Parcelable) httpResponseEntity);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(it);
                            }
                        } else {
                            showErrorDialog(httpResponseEntity);
                        }
                        break;
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                // A transport failure is handled like a rejected launch: user type 0, a failure
                // report, then an error entity built by hand.
                AccountManager.getInstance().setUserType(0);

                GameActionController.getInstance().reportVipFail(context, source);
                dismiss();

                HttpResponseEntity<String> entity = new HttpResponseEntity<>();
                // Code 1 selects the network-error branch of AutoLoginErrorDialog. There the
                // exception message placed below decides between the no-network and timeout texts.
                entity.setCode(String.valueOf(1));
                entity.setData("");
                entity.setMsg(e.message);

                showErrorDialog(entity);
            }
        });
    }

    private void showErrorDialog(HttpResponseEntity entity) {
        // No error dialog is shown once the host activity is finishing. show must come before
        // showResult, because the error dialog binds its views in onCreate.
        if (context != null && !((Activity)context).isFinishing()) {
            AutoLoginErrorDialog errorDialog = new AutoLoginErrorDialog(context, R.style.PPSProgressDialog);
            errorDialog.show();
            errorDialog.showResult(entity);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the animation started in startAutoLogin so it does not keep running after close;
        // the null check covers a call made before bindViews has run.
        if (null != loadingAnimation) {
            loadingAnimation.stop();
        }
    }
}
