/*
 * Runs a countdown before auto-login. The dialog shows the remembered account and a "change
 * account" button whose label counts down once per second. When the count reaches zero it logs in
 * with the stored auth cookie. Call setAuthCookieLoginInfo before show(). onShow resets the
 * counter from SdkConfig.delayTime and sends the first tick, and the Handler re-posts the tick
 * each second. Pressing the button clears isDelayLogin, stops the ticks and opens the plugin's
 * login screen. The login screen is also the fallback when the device is offline or cookie login
 * fails.
 */
package com.branefen.tw.widget;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.tw.activity.UserActivity;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.SdkConfig;

public class LoginDialog extends Dialog implements View.OnClickListener {
    /**
     * This is only read by the switch in onShow. Both branches there set the same label and
     * message.
     */
    private int type;
    private String loginCookie; //自动或手动登录需要的loginCookie
    private String userName;

    /**
     * The login type handed to loginByAuthcookie along with loginCookie.
     */
    private int type_authCookie;

    private Activity context;

    private TextView currentAccount;
    private Button changeAccountLogin;
    private TextView sdkVersion;
    /**
     * Seconds left before auto-login. It is reloaded from SdkConfig.delayTime on every show, so
     * reshowing the dialog restarts the count.
     */
    private int delayCount = 0;
    /**
     * Set back to true on each show and cleared by the change-account button. dealAutoLogin does
     * nothing while it is false.
     */
    private boolean isDelayLogin = true;

    public LoginDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public LoginDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setPhoneImeiLoginInfo(int type, String phone_no, String default_password){
        this.type = type;
    }
    /**
     *
     * @param type 登录类型
     * @param userName 显示的账号
     * @param authCookie usercookie
     * @param mLoginType 自动登录时传给loginByAuthcookie的登录类型
     */
    public void setAuthCookieLoginInfo(int type, String userName, String authCookie, int mLoginType) {
        this.type = type;
        this.userName = userName;
        this.loginCookie = authCookie;
        this.type_authCookie = mLoginType;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Window focus is first gained once the dialog is on screen, so the loading animation
        // starts here. The layout's image must have an AnimationDrawable background, or the cast
        // fails.
        if (hasFocus) {
            ImageView imageView = (ImageView) findViewById(R.id.mimelin_loading_image);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.start();
        }
    }

    /**
     * Portrait uses 85% of the width and 45% of the height; landscape uses 60% and 75%. For
     * example, a 1080x1920 portrait display gives 918x864.
     */
    private void initDialogSize() {
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        int orientation = context.getApplicationContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = (int) (display.getWidth() * 0.85);
            p.height = (int) (display.getHeight() * 0.45);
        } else {
            p.width = (int) (display.getWidth() * 0.6);
            p.height = (int) (display.getHeight() * 0.75);
        }

        dialogWindow.setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_auto_login_dialog);
        // Runs after setContentView so that the window and its layout params exist.
        initDialogSize();
        sdkVersion = (TextView) findViewById(R.id.iqiyi_gamesdk_version);
        sdkVersion.setText(GameConfigs.getSdkVersion());
        currentAccount = (TextView) findViewById(R.id.mimelin_current_account);
        changeAccountLogin = (Button) findViewById(R.id.mimelin_change_user);
        changeAccountLogin.setOnClickListener(this);
        // Back and outside taps cannot dismiss the dialog, so the countdown can only be stopped by
        // the button or by the login finishing.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The counter is reset here rather than in onCreate, because onCreate runs only
                // once per dialog.
                delayCount = SdkConfig.delayTime;
                isDelayLogin = true;
                Message msg = new Message();
                switch (type) {
                    case 0:
                        currentAccount.setText(userName);
                        msg.what = 2;
                        msg.obj = userName;
                        break;
                    default:
                        currentAccount.setText(userName);
                        msg.what = 2;
                        msg.obj = userName;
                        break;
                }

                // The first tick is handled right away, so the full count appears as soon as the
                // dialog shows.
                handler.sendMessage(msg);
            }

        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    // With delayTime 3, the label reads (3), (2) and (1) at 0, 1 and 2 seconds,
                    // and auto-login starts on the tick at about 3 seconds. A delayTime of 0 or
                    // less logs in on the first tick.
                    if (delayCount > 0) {
                        changeAccountLogin.setText(context.getString(R.string.mimelin_change_account)+" ( " + delayCount + " ) ");

                        delayCount--;
                        Message msg1 = new Message();
                        msg1.what = 2;
                        msg1.obj = msg.obj;
                        handler.sendMessageDelayed(msg1, 1000);
                    } else {
                        changeAccountLogin.setEnabled(false);
                        changeAccountLogin.setVisibility(View.GONE);
                        dealAutoLogin();
                        // Drops any countdown tick still queued, so dealAutoLogin is not reached a
                        // second time.
                        handler.removeMessages(2);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private void dealAutoLogin() {
        // Checked here because a tick can still reach this point after the user chose to switch
        // accounts.
        if (isDelayLogin) {
            if(SdkConfig.isDebug)Log.i("PPSLOG", "autoLogin");
            // Offline: close the dialog, show a toast and open the plugin's login screen instead
            // of trying the cookie.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                dismiss();
                /*
                   无网络时无法自动登录，转到登录页面
                 */
                com.mimelin.sdk.activity.widget.GeneraryUsing.showToast(context, context.getString(R.string.mimelin_net_invalid));
                GamePluginManager pluginManager = GamePluginManager.getInstance(context);
                // Targets UserActivity inside the plugin package, with type=LOGIN so that it opens
                // on the login form. The same intent is built for both fallbacks and for the
                // button.
                GameIntent dlIntent = new GameIntent("com.mimelin.sdk", UserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserActivity.LOGIN);
                dlIntent.putExtras(bundle);
                pluginManager.startPluginActivity(context, dlIntent);
            } else {
                // On success the dialog only closes. On failure it closes and the plugin's login
                // screen opens.
                UserController.getInstance().loginByAuthcookie(context, type_authCookie, loginCookie, new UserControllerListener<Boolean>() {

                    @Override
                    public void onSuccess(Boolean t) {
                        dismiss();
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        dismiss();
                        GamePluginManager pluginManager = GamePluginManager.getInstance(context);
                        GameIntent dlIntent = new GameIntent("com.mimelin.sdk", UserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", UserActivity.LOGIN);
                        dlIntent.putExtras(bundle);
                        pluginManager.startPluginActivity(context, dlIntent);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mimelin_change_user:
                // Cleared before dismissing, so that any tick that still runs does not start an
                // auto-login.
                isDelayLogin = false;
                dismiss();
                GamePluginManager pluginMananger = GamePluginManager.getInstance(context);
                GameIntent dlIntent = new GameIntent("com.mimelin.sdk", UserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserActivity.LOGIN);
                dlIntent.putExtras(bundle);
                pluginMananger.startPluginActivity(context, dlIntent);
                handler.removeMessages(1);
                // Stops the countdown so that the login screen opened above is not followed by an
                // automatic cookie login.
                handler.removeMessages(2);
                break;
            default:
                break;
        }
    }
}
