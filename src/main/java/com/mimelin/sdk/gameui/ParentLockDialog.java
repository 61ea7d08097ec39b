/*
 * Shows a non-cancelable notice built from the configured daily hour limit. Its only button closes
 * the dialog, finishes the host Activity, dispatches an event callback and logs the account out.
 */
package com.mimelin.sdk.gameui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.base.EventCallback;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;

public class ParentLockDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tipView;
    private Button quitButton;

    /**
     * The context is cast to Activity in onClick, so it must be one.
     */
    public ParentLockDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel off, back and outside taps do nothing, which leaves the quit button as the
        // only way out.
        setCancelable(false);
        setContentView(R.layout.parent_lock_dialog);
        initViews();
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.parent_lock_tip);
        // The tip's format argument is SdkConfig.userDurationHour, the value PlayTimeLimiter
        // refreshes from the switch file; it is read once, when the views are built.
        String tip = String.format(context.getString(R.string.game_parent_control_tip), SdkConfig.userDurationHour);
        tipView.setText(tip);

        quitButton = (Button) findViewById(R.id.btn_quit_game);
        quitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        ((Activity) context).finish();
        EventDispatcher.dispatch(new EventCallback(){
            @Override
            public void onEvent() {
                super.onEvent();
                EventDispatcher.getInstance().dispatch(101, null);
            }
        });
        AccountManager.getInstance().logout();
    }
}
