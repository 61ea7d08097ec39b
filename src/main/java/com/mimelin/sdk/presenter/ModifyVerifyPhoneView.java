/*
 * Gives a presenter the phone and code fields, the image-code input with its GIF web view, the
 * host activity and the SMS countdown timer.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelin.sdk.activity.widget.GIFWebView;
import com.mimelin.sdk.utils.common.SmsCountDownTimer;

public interface ModifyVerifyPhoneView {
	EditText getPhoneNumTF();

	TextView getCodeTF();

	EditText getModifyPwdIdentifyEditText();

	GIFWebView getModifyPwdIdentifyImg();

	Activity getModifyVerifyPhoneContext();
	
	SmsCountDownTimer getMyCount();
}
