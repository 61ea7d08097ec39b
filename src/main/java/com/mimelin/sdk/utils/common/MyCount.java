/*
 * Drives a countdown label for a get-code button: each tick stores the whole seconds left in the
 * static currentNum and shows them with the button hidden, and finishing resets currentNum to 0
 * and swaps the two views back.
 */
package com.mimelin.sdk.utils.common;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyCount extends CountDownTimer {

	public static String currentPhoneNum = "";
	public static long currentNum = 0;
	private TextView countdownText;
	private Button getCodeBtn;
	
	/**
	 * Until this is called both views are null, and the null checks then skip all view updates.
	 */
	public void init(TextView countdownText, Button getCodeBtn) {
		this.countdownText = countdownText;
		this.getCodeBtn = getCodeBtn;
	}
	
	public MyCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
		currentNum = 0;
		if(countdownText != null && getCodeBtn != null) {
			countdownText.setVisibility(View.GONE);
			getCodeBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59,400 ms left shows as 59.
		currentNum = millisUntilFinished / 1000;
		if(countdownText != null && getCodeBtn != null) {
			countdownText.post(new Runnable() {
				@Override
				public void run() {
					countdownText.setVisibility(View.VISIBLE);
					getCodeBtn.setVisibility(View.GONE);
					countdownText.setText(currentNum + "秒");
				}
			});
		}
	}
}
