/*
 * Dialog built in code: a padded vertical layout holding a title TextView and a message TextView,
 * which setMsg fills.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title and message of a payment notice; a tap closes it.
 */
public class GamePaymentMsgDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvMsg;

    public GamePaymentMsgDialog(Context context) {
        // Theme 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public GamePaymentMsgDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; at density 2.0, for example, the padding is 32 px on every
        // side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        tvTitle = new TextView(context);
        tvMsg = new TextView(context);
        layout.addView(tvTitle);
        layout.addView(tvMsg);
        // A tap anywhere on the content closes the dialog, and so does a touch outside it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    public void setMsg(String title, String message) {
        tvTitle.setText(title);
        tvMsg.setText(message);
    }
}
