/*
 * Counts down a resend delay, showing the countdown view with the remaining seconds and hiding the
 * button on each tick, then swapping them back on finish. The views change only after init has
 * supplied both of them, and the remaining seconds live in a static field shared by every
 * instance.
 */
package com.mimelin.sdk.utils.common;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SmsCountDownTimer extends CountDownTimer {
    private TextView countdownView;
    private Button actionButton;
    public static String defaultText = "";
    public static long secondsRemaining = 0;

    public void init(TextView countdownView, Button actionButton) {
        this.countdownView = countdownView;
        this.actionButton = actionButton;
    }

    public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        secondsRemaining = 0;
        if (countdownView != null && actionButton != null) {
            countdownView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds, rounded down: 59999 ms gives 59.
        secondsRemaining = millisUntilFinished / 1000;
        if (countdownView != null && actionButton != null) {
            // Posting runs the view changes on the view's UI thread.
            countdownView.post(new Runnable() {
                @Override
                public void run() {
                    countdownView.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    countdownView.setText(secondsRemaining + "秒");
                }
            });
        }
    }

}
