/*
 * Shows a centered dialog that cannot be cancelled and tells the user the game was updated. Its
 * one button either just closes the dialog or ends the whole process. Call setMessage before the
 * dialog is first shown. onCreate reads msg only once, while onClick reads index at the moment of
 * the click. The exit path needs the constructor's context to be an Activity and needs the static
 * instance to have been assigned elsewhere.
 */
package com.branefen.tw.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ActivityFinishManager;

/**
 * 游戏更新后提示重启dialog
 * index=0 时点击按钮强制关闭APP，其他值只关闭dialog
 */
public class GameUpdatePluginDialog extends Dialog implements View.OnClickListener {

    private TextView line1;
    private TextView line2;
    private Button restartBtn;
    private Context context;
    /**
     * index=0 时点击按钮强制关闭APP，其他值只关闭dialog
     */
    private int index=0;
    /**
     * This is the replacement prompt text. It is applied only in onCreate, so setting it after the
     * dialog has been created has no visible effect.
     */
    private String msg;

    /**
     * This Activity is finished on the exit path after the activity manager has closed its own
     * list. It must be non-null by the time a click arrives with index 0.
     */
    public static Activity instance=null;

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
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
        // A non-empty message turns the dialog into a single-line notice. The second line is
        // hidden and the button reads Ensure instead of the layout's restart label.
        if(!TextUtils.isEmpty(msg)) {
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
                this.dismiss();
                // With index 0, the steps run from narrowest to widest: the owning activity, every
                // activity the manager tracks, the static instance, and finally the whole process.
                if(index==0){
                    ((Activity)context).finish();
                    ActivityFinishManager.getActivityManager().finishAllActivity();

                    instance.finish();

                    System.exit(0);

                }
                break;
        }
    }

    /**
     * @param index 0 时点击按钮强制关闭APP
     * @param msg 非空时替换提示文字
     */
    public void setMessage(int index,String msg){
        // Both values are stored without checks. A null or empty msg keeps the layout's default
        // two-line text.
        this.index=index;
        this.msg=msg;
    }


}
