/*
 * Shows a dialog that cannot be cancelled and offers four choices: login, register, guest login or
 * close. Its lifetime is tied to the host Activity. onCreate inflates the layout, shows the SDK
 * version and sends clicks on all four controls to onClick. Login and register open UserActivity
 * through GamePluginManager with an int "type" extra, then dismiss. Guest login shows a
 * LoadingDialog fragment while UserController fetches a guest account. Because the dismiss
 * listener finishes the host Activity, every path that dismisses this dialog also closes that
 * Activity.
 */
package com.branefen.tw.widget;
import com.mimelin.sdk.activity.widget.LoadingDialog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.tw.activity.UserActivity;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.ConfigManager;

public class RegisterDialog extends Dialog implements View.OnClickListener {

    /**
     * Held as an Activity so the dismiss listener can finish it, and so showLoadingDialog can cast
     * it to FragmentActivity.
     */
    private Activity context;
    private Button btn_register;
    private Button btn_login;
    private Button btn_guest;
    private TextView sdkVersion;
    private ImageView close;
    /**
     * Created on the first guest login and reused by later attempts.
     */
    private LoadingDialog loadingDialog;

    public RegisterDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public RegisterDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pps_register_dialog_no_sim);
        sdkVersion = (TextView) this.findViewById(R.id.iqiyi_gamesdk_version);
        sdkVersion.setText(GameConfigs.getSdkVersion());
        btn_login = (Button) this.findViewById(R.id.mimelin_normal_login_no_sim);
        btn_register = (Button) this.findViewById(R.id.mimelin_register_btn_no_sim);
        btn_guest = (Button) this.findViewById(R.id.game_guest_login);
        close = (ImageView) this.findViewById(R.id.register_dialog_close);

        close.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_guest.setOnClickListener(this);
        // The Back key and outside touches cannot close the dialog, so the user has to pick one of
        // the four controls.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismiss, whichever branch of onClick caused it.
                context.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.register_dialog_close:
                // Dismissing first also finishes the host Activity through the dismiss listener.
                // After that, the listener held by ConfigManager is called with code 22 and no
                // data.
                this.dismiss();
                ConfigManager.getListener().loginResult(22, null);
                break;
            case R.id.mimelin_register_btn_no_sim:

                GamePluginManager pluginManager_register = GamePluginManager.getInstance(context);
                GameIntent dlIntent_register = new GameIntent("com.mimelin.sdk", UserActivity.class);
                Bundle bundle_register = new Bundle();
                // The register and login branches differ only in this "type" value, which is
                // handed to UserActivity.
                bundle_register.putInt("type", UserActivity.REGISTER);
                dlIntent_register.putExtras(bundle_register);
                pluginManager_register.startPluginActivity(context, dlIntent_register);
                // Dismissed after the plugin activity is started, so the host Activity finishes
                // only once the launch has been requested.
                this.dismiss();
                break;
            case R.id.mimelin_normal_login_no_sim:
                GamePluginManager pluginManager = GamePluginManager.getInstance(context);
                GameIntent dlIntent = new GameIntent("com.mimelin.sdk", UserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", UserActivity.LOGIN);
                dlIntent.putExtras(bundle);
                pluginManager.startPluginActivity(context, dlIntent);
                this.dismiss();
                break;
            case R.id.game_guest_login:
                // Any failure to show the loader is swallowed, for example a ClassCastException
                // when context is not a FragmentActivity, so the guest request still goes ahead.
                try {
                    showLoadingDialog(0, context.getString(R.string.mimelin_login_loading));
                } catch (Exception e) {
                }
                UserController.getInstance().getGuestAccount(context, 20, 4, new UserControllerListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        dismissLoadingDialog();
                        // Only success closes the dialog, and the host Activity with it. onFail
                        // keeps the dialog open and shows the message, so the user can try again.
                        dismiss();
                    }

                    @Override
                    public void onFail(String s) {
                        dismissLoadingDialog();
                        GeneraryUsing.showToast(context, s);
                    }
                });
                break;
            default:
                break;

        }

    }

    /**
     * When the fragment is already added, it is dismissed and shown again with the new message
     * under the same "loading" tag. The cast throws if context is not a FragmentActivity.
     */
    private void showLoadingDialog(int id, String str) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog();
        loadingDialog.setLoadingMessage(str);
        if (loadingDialog.isAdded() == false) {
            loadingDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "loading");
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog.setLoadingMessage(str);
            loadingDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "loading");
        }
    }

    /**
     * Does nothing if no loading dialog was ever created.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


}
