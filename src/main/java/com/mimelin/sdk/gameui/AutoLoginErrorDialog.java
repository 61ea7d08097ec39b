/*
 * Shows the result of a failed launch check and decides what the confirm button and the back key
 * do, based on the integer code parsed in showResult. Depending on the code, the dialog either
 * closes the host activity and logs out, starts a fresh AutoLoginDialog to retry, or counts down
 * three seconds and then opens PPSUserActivity for a new login. The caller must call show before
 * showResult, because the views used there are bound only in onCreate. The context must be an
 * Activity.
 */
package com.mimelin.sdk.gameui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.base.EventCallback;
import com.mimelin.sdk.utils.common.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginErrorDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView errorTextView;
    private Button confirmButton;

    /**
     * Set by showResult and read later by onClick and onBackPressed, so both act on the last
     * result shown. It stays 0 until showResult runs.
     */
    private int errorCode;
    private String errorMessage;
    /**
     * Seconds left before a 10008 result opens the user center on its own; showResult resets it to
     * 3 each time.
     */
    private int countdownSeconds = 3;

    private LinearLayout errorLayout;

    /**
     * Read from data.user_info.passport_code for code 10008. It stays null if parsing fails, and
     * the label then reads error_code:null.
     */
    private String passportCode;

    /**
     * Drives the countdown with message 1: each delivery subtracts one and reposts itself one
     * second later. Starting from 3, the label shows 2s, then 1s. The third delivery, about three
     * seconds after showResult, reaches 0 and closes the dialog and the activity before opening
     * the user center. The no-argument Handler binds to the looper of the thread that builds the
     * dialog.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdownSeconds--;

                    if (countdownSeconds > 0) {
                        confirmButton.setText(context.getString(R.string.iqiyigame_already_know) + " " + countdownSeconds + "s");

                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        dismiss();
                        ((Activity)context).finish();

                        openUserCenter();
                    }
                    break;
            }
        }
    };

    public AutoLoginErrorDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside touches do nothing, and the back key is handled by onBackPressed rather than by
        // cancelling the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.frag_auto_login_error);

        bindViews();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key never closes the dialog by itself. Only the codes
        // listed here act; for any other code the key is ignored.
        switch (errorCode) {
            case 20001:
            case 10006:
            case 10011:
            {
                dismiss();
                ((Activity)context).finish();

                notifyLogout();

                AccountManager.getInstance().logout();
            }

            break;

            case 10008: {
                // Removing the pending countdown message stops the handler from opening the user
                // center a second time after this branch already has.
                countdownHandler.removeMessages(1);

                dismiss();
                ((Activity)context).finish();

                openUserCenter();
            }

            break;

            default:
                break;
        }
    }

    private void bindViews() {
        errorLayout = (LinearLayout) findViewById(R.id.frag_auto_login_error_layout);
        // Padding is set in code to 15 dp on the sides and 37 dp at top and bottom, converted to
        // pixels for the screen density.
        int paddingH = CommonUtils2.dpToPx(context, 15);
        int paddingV = CommonUtils2.dpToPx(context, 37);
        errorLayout.setPadding(paddingH, paddingV, paddingH, paddingV);

        errorTextView = (TextView) findViewById(R.id.tv_error_tip);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    public void showResult(HttpResponseEntity entity) {
        // A code that is not numeric throws NumberFormatException here. AutoLoginDialog passes
        // either the server code or its own 0 or 1.
        errorCode = Integer.valueOf(entity.getCode());
        errorMessage = entity.getMessage();
        // Data is cast to String; the entities that AutoLoginDialog builds for codes 0 and 1 carry
        // an empty string.
        String data = (String) entity.getData();

        switch (errorCode) {
            case 10007:
            case 10010: {
                // Codes 10007 and 10010 show no message: the dialog closes and the host activity
                // finishes at once.
                dismiss();
                ((Activity)context).finish();
            }

            break;

            case 10006:
            case 20001: { // 游戏下线了
                errorTextView.setText(context.getString(R.string.iqiyigame_game_off_line));
                confirmButton.setText(context.getString(R.string.iqiyigame_already_know));
            }

            break;
            case 10011: {   // 手机系统时间不匹配
                errorTextView.setText(context.getString(R.string.iqiyigame_system_time_error));
                confirmButton.setText(context.getString(R.string.iqiyigame_already_know));
            }

            break;
            case 10008: {   // 登录失败
                try {
                    // The user_info object must be present. Missing fields or empty data throw
                    // JSONException, which is only printed, and the code falls through to the
                    // generic failure text.
                    JSONObject object = new JSONObject(data);
                    JSONObject userInfo = object.getJSONObject("user_info");

                    passportCode = userInfo.getString("passport_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("A00001".equals(passportCode) || "A00005".equals(passportCode)) {   // 登录过期
                    errorTextView.setText(context.getString(R.string.iqiyigame_launch_check_expired));
                } else {
                    errorTextView.setText("登录失败 error_code:" + passportCode);
                }

                // Reset so that a repeated showResult counts down from 3 again.
                countdownSeconds = 3;
                confirmButton.setText(context.getString(R.string.iqiyigame_already_know) + " " + countdownSeconds + "s");

                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }

            break;

            case 1: // 网络错误
                setCancelable(false);

                // The message compared here is the exception text that AutoLoginDialog.onApiError
                // put into the entity. An exact match with the net_error string selects the
                // no-network text; anything else selects the timeout text.
                if (context.getString(R.string.iqiyigame_net_error).equals(errorMessage)) {
                    errorTextView.setText(context.getString(R.string.iqiyigame_user_launch_net_fail));
                } else {
                    errorTextView.setText(context.getString(R.string.iqiyigame_user_launch_net_time_out));
                }

                confirmButton.setText(context.getString(R.string.iqiyigame_user_launch_retry));

            break;

            default:
                // Codes not listed, including the 0 that AutoLoginDialog sets when the time check
                // fails, get the timeout text and a retry button.
                setCancelable(false);

                errorTextView.setText(context.getString(R.string.iqiyigame_user_launch_net_time_out));

                confirmButton.setText(context.getString(R.string.iqiyigame_user_launch_retry));

            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm: {
                switch (errorCode) {
                    case 10006: // 游戏已下线
                    case 20001:
                    case 10011:  // 手机系统时间不匹配
                    {
                        // These codes end the session: the dialog and the activity close, a logout
                        // event is queued through notifyLogout, and the account manager logs out.
                        dismiss();
                        ((Activity) context).finish();

                        notifyLogout();

                        AccountManager.getInstance().logout();
                    }

                        break;

                    case 1: {   // 重试
                        // Retry dismisses this dialog and opens a new AutoLoginDialog, which sends
                        // the auth request again; the default branch does the same.
                        dismiss();
                        showRetryDialog();
                    }

                        break;
                    case 10008: {   // 登录失败
                        countdownHandler.removeMessages(1);

                        dismiss();
                        ((Activity) context).finish();

                        openUserCenter();
                    }

                        break;

                    default: {
                        dismiss();
                        showRetryDialog();
                    }

                        break;
                }
            }

            break;
        }
    }

    private void openUserCenter() {
        // Cached user types 27 and 29 open the LOGIN screen; every other value opens PHONE_LOGIN.
        // The from value 23 is passed unchanged.
        int userType = AccountManager.getInstance().getCachedUserType(getContext());

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
        Bundle bundle = new Bundle();

        if(userType==27||userType==29){
            bundle.putInt("type", PPSUserActivity.LOGIN);
        }else{
            bundle.putInt("type", PPSUserActivity.PHONE_LOGIN);
        }
        bundle.putString("from", "23");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void showRetryDialog() {
        // The new dialog takes startupCode from GameStartupAuth as its source, so the retry's
        // reports carry that code.
        AutoLoginDialog autoLoginDialog = new AutoLoginDialog(context, R.style.PPSProgressDialog, GameStartupAuth.getInstance().startupCode);
        autoLoginDialog.show();
    }

    private void notifyLogout() {
        // Nothing is dispatched when the callback is registered; event 101 is sent only when that
        // callback's onEvent runs.
        EventDispatcher.register(new EventCallback() {
            @Override
            public void onEvent() {
                super.onEvent();
                EventDispatcher.getInstance().dispatch(101, null);
            }
        });
    }
}
