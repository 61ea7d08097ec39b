/*
 * Builds a Toast from the login-success layout, with the given text and duration, and shows it at
 * the top of the screen.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelin.sdk.R;

public class ToastLoginSuccess {

	private Context mContext;

	private Toast mToast;

	/**
	 * Same steps as ToastGame except for the layout, which still holds a toast_game TextView for
	 * the text.
	 */
	private ToastLoginSuccess(Context context, CharSequence text, int duration) {
		mContext = context;
		View v = LayoutInflater.from(context).inflate(R.layout.iqiyigame_toast_login_success,null);
		TextView tv = (TextView) v.findViewById(R.id.toast_game);
		tv.setText(text);
		mToast = new Toast(context);
		mToast.setDuration(duration);
		mToast.setView(v);
	}

	public static ToastLoginSuccess makeText(Context context, CharSequence text,
			int duration) {
		return new ToastLoginSuccess(context, text, duration);
	}

	public void show() {
		if (mToast != null && mContext != null) {
			setToastGravity();
			mToast.show();
		}
	}

	/**
	 * Centred at the top edge, with no offset.
	 */
	public void setToastGravity() {
		if (mToast != null) {
			mToast.setGravity(Gravity.TOP, 0, 0);
		}
	}
}
