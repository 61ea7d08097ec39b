/*
 * Builds a Toast with a custom inflated layout. makeText creates it with the text and duration,
 * and show applies a bottom gravity, based on the display height, just before showing.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelin.sdk.R;

public class ToastGame {

	private Context mContext;

	private Toast mToast;

	/**
	 * Inflates iqiyigame_toast without a parent and puts the text into its toast_game view.
	 * Because the Toast is given this view, show displays the custom layout.
	 */
	private ToastGame(Context context, CharSequence text, int duration) {
		mContext = context;
		View v = LayoutInflater.from(context).inflate(R.layout.iqiyigame_toast,null);
		TextView tv = (TextView) v.findViewById(R.id.toast_game);
		tv.setText(text);
		mToast = new Toast(context);
		mToast.setDuration(duration);
		mToast.setView(v);
	}

	public static ToastGame makeText(Context context, CharSequence text,
			int duration) {
		return new ToastGame(context, text, duration);
	}

	/**
	 * Gravity is set on every show, so the height used is the one at display time.
	 */
	public void show() {
		if (mToast != null && mContext != null) {
			setToastGravity();
			mToast.show();
		}
	}

	public void setToastGravity() {
		if (mToast != null) {
			// Uses the Activity's display when mContext is an Activity, otherwise the
			// context's display metrics. The toast sits a quarter of the screen height above the
			// bottom.
			int deviceHeight = (mContext instanceof Activity)
					? ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight()
					: mContext.getResources().getDisplayMetrics().heightPixels;
			mToast.setGravity(Gravity.BOTTOM, 0, deviceHeight/4);
		}
	}
}
