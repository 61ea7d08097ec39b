/*
 * Exposes the user center's avatar, its level, account, money and phone labels, the bind-phone
 * button and the host activity for a presenter.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.mimelin.sdk.activity.widget.RoundImageView;

public interface UserCenterView {
	RoundImageView getUserIcon();

	TextView getUserLevelText();

	TextView getAccountText();

	TextView getMoneyText();

	TextView getPhoneText();

	Button getBindPhoneBtn();

	Activity getUserCenterContext();
}
