/*
 * Generic confirm dialog with a title, a message and two buttons. Callers fill in the texts and
 * the optional confirm and cancel listeners before showing it. Either button closes the dialog
 * first and then calls its listener. The back key and outside touches do not close it.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimelin.sdk.R;

/**
 * 游戏所有dialog，可通过外部赋值controller
 */
public class GameDailog extends Dialog implements android.view.View.OnClickListener {

    private TextView titleTextView;
    private TextView messageTextView;
    private Button commintBtn;
    private Button cancelBtn;

    /**
     * Optional; when either listener is null, its button only dismisses the dialog.
     */
    private MimeLinDialogListener listener;
    private CancelListener cancelListener;

    public interface MimeLinDialogListener {
        public void onclick();
    }

    public interface CancelListener {
        public void onCancel();
    }

    public GameDailog(Context context) {
        // The layout is inflated in the constructor, so every setter works before show().
        super(context, R.style.PPSProgressDialog);
        setContentView(R.layout.mimelin_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Gravity is written straight into the window's current attributes to center the dialog.
        getWindow().getAttributes().gravity = Gravity.CENTER;

        titleTextView = (TextView) findViewById(R.id.mimelin_dialog_title);
        messageTextView = (TextView) findViewById(R.id.mimelin_dialog_message);

        commintBtn = (Button) findViewById(R.id.mimelin_dialog_commint);
        commintBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(R.id.mimelin_dialog_cancel);
        cancelBtn.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setTitleVisibility(int v) {
        titleTextView.setVisibility(v);
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    /**
     * The first argument labels the cancel button and the second the confirm button.
     */
    public void setButtonMsg(String leftBtnStr, String rightBtnStr) {
        commintBtn.setText(rightBtnStr);
        cancelBtn.setText(leftBtnStr);
    }

    public void setCancelButtonShow(boolean bool) {
        if (bool) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the cancel button's space in the layout.
            cancelBtn.setVisibility(View.GONE);
        }
    }

    public void setDialogListener(MimeLinDialogListener paramDialog) {
        this.listener = paramDialog;
    }

    public void setCancelListener(CancelListener paramCancelListener) {
        this.cancelListener = paramCancelListener;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback, so a listener that shows another dialog does so after
        // this one has closed.
        if (v.getId() == commintBtn.getId()) {
            dismiss();
            if (listener != null) {
                listener.onclick();
            }
        }
        if (v.getId() == cancelBtn.getId()) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

}
