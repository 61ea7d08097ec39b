/*
 * Guest payment prompt: closing it or pressing back dismisses the dialog and finishes the host
 * activity, while the bind button opens the phone-binding fragment and then dismisses. The
 * constructor keeps the activity, onCreate inflates the layout, centres the window and wires the
 * three views, and onClick routes each press by view id.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.GameBindFragment;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;

/**
 * 
 * 类描述：游客充值提示窗
 */
public class GameGuestPayWarningDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept as an Activity rather than a Context because the close and back paths finish it and the
     * bind path passes it to startSubFragment.
     */
    private Activity context;
    private ImageView closeImage;
    private Button backBtn;
    private Button bindBtn;

    public GameGuestPayWarningDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public GameGuestPayWarningDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_guest_pay_dialog);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        initView();
    }

    private void initView() {
        closeImage = (ImageView) findViewById(R.id.game_guest_pay_close);
        backBtn = (Button) findViewById(R.id.game_guest_pay_back);
        bindBtn = (Button) findViewById(R.id.game_guest_pay_bind);
        closeImage.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        // With both flags off, neither the back key nor a touch outside closes the prompt, so the
        // user has to pick one of its three controls.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Close and back share one branch through case fall-through.
        case R.id.game_guest_pay_close:
        case R.id.game_guest_pay_back:
            dismiss();
            // The dialog is dismissed first, then the whole host activity is finished, so the
            // payment screen is left as well.
            context.finish();
            break;
        case R.id.game_guest_pay_bind:
            GameBindFragment bindFragment = new GameBindFragment();
            Bundle data = new Bundle();
            // These arguments go with the fragment to startSubFragment, and their keys must match
            // what the receiving side reads.
            data.putBoolean("isShowTile", false);
            data.putFloat("width_ratio", 1f);
            data.putFloat("height_ratio", 1f);
            data.putString("title", "绑定手机");
            MimeLinPagerSkipController.startSubFragment(context, bindFragment, data);
            dismiss();
            break;
        }
    }

}
