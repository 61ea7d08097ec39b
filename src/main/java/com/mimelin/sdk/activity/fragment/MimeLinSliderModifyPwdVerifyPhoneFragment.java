/*
 * Shows the phone-verification step of a password change: it fills the phone field from the
 * current user session, wires the code and confirm buttons and the captcha image to the presenter,
 * and starts the first captcha load. The presenter owns the request logic and reads every widget
 * back through the ModifyVerifyPhoneView getters below. onCreateView must inflate v before
 * onActivityCreated looks up the views, and the presenter is only called once they are assigned.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GIFWebView;
import com.mimelin.sdk.presenter.ModifyVerifyPhonePresenter;
import com.mimelin.sdk.presenter.ModifyVerifyPhoneView;
import com.mimelin.sdk.utils.common.SmsCountDownTimer;

public class MimeLinSliderModifyPwdVerifyPhoneFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener,ModifyVerifyPhoneView {

    View v;
    private GIFWebView modifyPwdIdentifyImg;
    private Button getCodeBtn, okBtn;
    private TextView waiteTF,codeTF;
    private EditText phoneNumTF,modifyPwdIdentifyEditText;
    SmsCountDownTimer mMyCount;
    /**
     * Built at field initialisation with this fragment as its view, so every getter it calls
     * returns null until onActivityCreated has run.
     */
    private ModifyVerifyPhonePresenter presenter = new ModifyVerifyPhonePresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.sliderbar_mimelin_fragment_resetpasswordstep1, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getCodeBtn = (Button) v.findViewById(R.id.game_bine_get_code_btn);
        okBtn = (Button) v.findViewById(R.id.game_bind_ok_btn);
        waiteTF = (TextView) v.findViewById(R.id.game_bine_waite_text);
        phoneNumTF = (EditText) v.findViewById(R.id.game_bind_input1_tf);
        codeTF = (TextView) v.findViewById(R.id.game_bind_input2_tf);

        // A phone that StringUtils2 reports as empty is replaced with "", so the field shows blank
        // instead of receiving whatever value was returned.
        String phone = AccountManager.getInstance().getUserSession().getPhone();
        if (StringUtils2.isEmpty(phone)){
            phone = "";
        }
        phoneNumTF.setText(phone);

        phoneNumTF.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // 60000 ms total with 1000 ms ticks gives a 60-second countdown stepping once per second,
        // shown in waiteTF and applied to getCodeBtn; the presenter reaches it through getMyCount.
        mMyCount = new SmsCountDownTimer(60000L, 1000L);
        mMyCount.init(waiteTF, getCodeBtn);
        modifyPwdIdentifyEditText = (EditText) v.findViewById(R.id.verify_phone_identify_img_edit_txt);
        modifyPwdIdentifyImg = (GIFWebView) v.findViewById(R.id.verify_phone_identify_img);
        modifyPwdIdentifyImg.setOnTouchListener(this);
        // Called last because the presenter reads modifyPwdIdentifyImg and
        // modifyPwdIdentifyEditText back through their getters, and both are assigned just above.
        presenter.loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so a click on any other registered view, such as
        // phoneNumTF, does nothing.
        if (v == getCodeBtn) {
            presenter.sendVerifyCode();
        }
        if (v == okBtn) {
            presenter.submitVerifyCode();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each finger lift on the captcha image requests a fresh captcha; returning false leaves
        // the event unconsumed so the view still gets its own touch handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                presenter.loadCaptcha();
                break;
        }
        return false;
    }

    @Override
    public Activity getModifyVerifyPhoneContext() {
        return getActivity();
    }

    @Override
    public GIFWebView getModifyPwdIdentifyImg() {
        return modifyPwdIdentifyImg;
    }

    @Override
    public EditText getModifyPwdIdentifyEditText() {
        return modifyPwdIdentifyEditText;
    }

    @Override
    public EditText getPhoneNumTF() {
        return phoneNumTF;
    }

    @Override
    public TextView getCodeTF() {
        return codeTF;
    }

    @Override
    public SmsCountDownTimer getMyCount() {
        return mMyCount;
    }

}
