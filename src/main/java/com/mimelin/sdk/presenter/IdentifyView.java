/*
 * Exposes an identity form's name and number labels and edit fields, its layouts, host activity, a
 * toast hook, and the user whose details it shows.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.UserInfo;

public interface IdentifyView {
	RelativeLayout getNameLayout();

	LinearLayout getNameEditLayout();

	TextView getName();

	TextView getNumber();

	EditText getNameEdit();

	EditText getNumberEdit();

	Activity getIdentifyContext();
	
	void showToastMsg(String info);
	
	UserInfo getUser();

}
