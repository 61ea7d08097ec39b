/*
 * Tells the user that a phone number is already registered and offers three controls: close,
 * switch to another account, or recover the password. setShowAccountButton must be called before
 * show, because initView reads the flag in onCreate. The other-account button dismisses the dialog
 * and then asks the optional listener to go to login; the find-password button opens a web
 * fragment on SdkConfig's find-password URL through startSubFragment.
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
import com.mimelin.sdk.activity.fragment.SlidebarWebViewFragment;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.utils.config.SdkConfig;

/**
 * 
 * 类描述：用来提示该手机已经被注册的提示窗口
 */
public class GamePhoneAlreadyRegisterWarningDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private ImageView closeImage;
    private Button otherAccountBtn;
    private Button findPwdBtn;
    /**
     * Optional receiver for the other-account button; when it is unset, the button only dismisses
     * the dialog.
     */
    private ToLoginFragmentListener listener;
    /**
     * False by default, in which case the layout's own visibility for the other-account button
     * applies.
     */
    private boolean isShowAccount = false;

    public interface ToLoginFragmentListener {
        public void toLogin();
    }

    public GamePhoneAlreadyRegisterWarningDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public GamePhoneAlreadyRegisterWarningDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setLoginFragmentListener(ToLoginFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only when called before the dialog is first created.
     */
    public void setShowAccountButton(boolean isShow) {
        this.isShowAccount = isShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_phone_warning_dialog);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        initView();
    }

    private void initView() {
        closeImage = (ImageView) findViewById(R.id.game_phone_warning_close);
        otherAccountBtn = (Button) findViewById(R.id.game_phone_warning_other);
        findPwdBtn = (Button) findViewById(R.id.game_phone_warning_findpwd);
        closeImage.setOnClickListener(this);
        otherAccountBtn.setOnClickListener(this);
        findPwdBtn.setOnClickListener(this);
        // The flag can only reveal the button; false never hides it.
        if (isShowAccount) {
            otherAccountBtn.setVisibility(View.VISIBLE);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.game_phone_warning_close:
            dismiss();
            break;
        case R.id.game_phone_warning_other:
            dismiss();
            if (listener != null) {
                listener.toLogin();
            }

            break;
        case R.id.game_phone_warning_findpwd:
            // The same URL goes both to newInstance and into the bundle under "url", together with
            // a title and a visible title bar.
            SlidebarWebViewFragment findPwdFragment = SlidebarWebViewFragment.newInstance(SdkConfig.getInstance()
                    .getFindPwdUrl());
            Bundle pwddata = new Bundle();
            pwddata.putString("url", SdkConfig.getInstance().getFindPwdUrl());
            pwddata.putBoolean("isShowTile", true);
            pwddata.putString("title", context.getString(R.string.pps_findTitle));
            MimeLinPagerSkipController.startSubFragment(context, findPwdFragment, pwddata);
            dismiss();
            break;
        }
    }

}
