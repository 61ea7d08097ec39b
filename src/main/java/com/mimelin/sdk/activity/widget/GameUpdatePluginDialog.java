/*
 * Shows either a restart request after a plugin update or a plain message with one button.
 * setMessage(index, msg) must be called before show: a non-empty msg replaces the first line,
 * hides the second and relabels the button Ensure. Pressing the button always dismisses the
 * dialog; only with index 0, the default, does it report settings opened, finish the activity, log
 * out and relaunch the app.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.iqiyi.gamesdk.account.AccountManager;

import java.util.List;

public class GameUpdatePluginDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView line1;
    private TextView line2;
    private Button restartBtn;

    /**
     * Zero selects the restart path; any other value makes the button a plain dismiss.
     */
    private int index = 0;
    private String msg;

    public GameUpdatePluginDialog(Context context) {
        super(context);
        this.context = context;
    }

    public GameUpdatePluginDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_update_plugin_dialog);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        // With an empty or null msg, the layout's restart texts and button label stay as they are.
        if (!TextUtils.isEmpty(msg)) {
            line1.setText(msg);
            line2.setVisibility(View.GONE);
            restartBtn.setText(context.getString(R.string.Ensure));
        }
    }

    private void initView() {
        line1 = (TextView) findViewById(R.id.game_update_plugin_text);
        line2 = (TextView) findViewById(R.id.game_update_plugin_text2);
        restartBtn = (Button) findViewById(R.id.game_update_plugin_restart);
        restartBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.game_update_plugin_restart:
            dismiss();
            // Order matters: the report runs while the activity is alive, and logout happens
            // before the process is ended in restartApp.
            if (index == 0) {
                GameActionController.getInstance().reportSettingsOpen(context);
                ((Activity) context).finish();
                AccountManager.getInstance().logout();
                restartApp();
            }
            break;
        }
    }

    public void setMessage(int index, String msg) {
        this.index = index;
        this.msg = msg;
    }

    /**
     * Builds an ACTION_MAIN intent limited to this package, takes the first resolved activity that
     * has a non-empty name, starts it and ends the process with System.exit(0). If no match is
     * found, the intent keeps only its action and package.
     */
    private void restartApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : list) {
                String activityName = resolveInfo.activityInfo.name;
                if (!TextUtils.isEmpty(activityName)) {
                    intent.setClassName(context.getPackageName(), activityName);
                    break;
                }
            }
            // If startActivity throws, the catch block prints the error and skips the exit, so the
            // process keeps running after logout.
            context.startActivity(intent);
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
