/*
 * A non-cancelable AlertDialog showing a progress bar and an optional message, built from its own
 * layout. Both setters use views looked up in onCreate, so they only work once the dialog has been
 * created, for example after show().
 */
package com.mimelin.sdk.activity.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class LoadingAlertDialog extends AlertDialog {

    private ProgressBar mPbLoading;
    private TextView mTvMessage;

    public LoadingAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iqiyigame_dialog_loading);
        mPbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        setCancelable(false);
    }

    public void setIndeterminateDrawable(int drawableResId) {
        mPbLoading.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), drawableResId));
    }

    /**
     * msg must be non-null. An empty string hides the message line entirely instead of leaving a
     * blank gap.
     */
    public void setText(String msg) {
        mTvMessage.setText(msg);
        if (msg.isEmpty()) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
        }
    }
}
