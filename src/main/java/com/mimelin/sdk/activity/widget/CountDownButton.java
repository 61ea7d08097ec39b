/*
 * Button that, once beginCountDown is called, disables itself and shows the remaining seconds from
 * 60 down to 0, then re-enables with a retry label. A Timer thread sends a message every second to
 * a Handler, which updates the text and decrements the shared time field. stopCountDown cancels
 * the timer, either early or when the count ends.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.mimelin.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownButton extends Button {

    private boolean countStatus;
    private Context mContext;
    // 计时器
    private Timer timer;
    private TimerTask timerTask;
    // 倒计时总数60秒

    private long sixtySeconds = 60000;
    private long time;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * button; the text updates then run there instead of on the timer thread.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                CountDownButton.this.setText(
                        (int) (time / 1000) + "s");
            }
            // 计时减一
            time = time - 1000;
            // Shows 60s down to 0s, 61 ticks in all; after the 0s tick, time is -1000, which ends
            // the countdown.
            if (time < 0) {
                CountDownButton.this.setEnabled(true);
                CountDownButton.this.setText(mContext
                        .getString(R.string.pps_register_repeat));
                stopCountDown();
            }
        }

    };


    public CountDownButton(Context ct) {
        super(ct);
        this.mContext = ct;
    }

    public CountDownButton(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        this.mContext = ct;
    }


    public void beginCountDown() {
        // 重置参数
        initTimer();
        setText(time / 1000 + "s");
        setEnabled(false);
        timer.schedule(timerTask, 0, 1000);
        countStatus = true;
    }

    private void initTimer() {
        time = sixtySeconds;
        timer = new Timer();
        // 创建一个TimerTask
        timerTask = new TimerTask() {
            @Override
            public void run() { // 每隔1000ms发送一下消息
                // Only signals a tick; all state changes happen in the handler.
                timeHandler.sendEmptyMessage(1);
            }
        };
    }

    public void stopCountDown() {
        countStatus = false;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public boolean isCountDown() {
        return countStatus;
    }

}
