package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimelin.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class VirtualCardDialog extends Dialog implements android.view.View.OnClickListener {
	public interface MimeLinDialogListener {
		void onConfirmBtnClick();
		void onCheckMessageClick();
	}

	private MimeLinDialogListener listener;

	private TextView messageTextView;
	private TextView messageTextView2;
	private TextView checkTextView;
	private Button commintBtn;
	private Activity mContext;
	public static final String CARD = "card";
	public static final String CONTENT = "content";
	public static final int VoucherCard = 1;
	public static final int VirtualCard = 2;
	private Timer timer = new Timer();
	private int time = 5;
	private boolean mPause = false;

	public VirtualCardDialog(Activity context) {
		super(context, R.style.PPSProgressDialog);
		setContentView(R.layout.virtual_card_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		mContext = context;
		messageTextView = (TextView) findViewById(R.id.virtual_card_message);
		messageTextView2 = (TextView) findViewById(R.id.virtual_card_message2);
		checkTextView = (TextView) findViewById(R.id.check_message);
		commintBtn = (Button) findViewById(R.id.virtual_card_commint);

		findViewById(R.id.btn_dialog_close).setOnClickListener(this);
		commintBtn.setOnClickListener(this);
		checkTextView.setOnClickListener(this);
		startTimerCount();
	}

	public void setMessage(int type, String message){
		String[] msgs = message.split(",");
		int length = msgs.length;
		if(length != 0) {
			String msg1 = msgs[0];
			messageTextView.setText(msg1);
			if (length >= 2) {
				String msg2 = msgs[1];
				messageTextView2.setText(msg2);
			}
		}
	}

	public void setCheckMessage(String msg){
		checkTextView.setText(msg);
	}

	public void setButtonMsg(String msg){
		commintBtn.setText(msg);
	}

	public void setDialogListener(MimeLinDialogListener listener){
		this.listener = listener;
	}

	public void startTimerCount(){
		timer.schedule(timerTask,1000,1000);
	}

	public void setPause(boolean pause) {
		mPause = pause;
		time = 5;
	}

	/** The countdown ends with the dialog, also where it was paused or closed before it ran out. */
	@Override
	public void dismiss() {
		super.dismiss();
		timer.cancel();
	}

	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mPause) {
						commintBtn.setText("确定");
						return;
					}
					if(time > 0) {
						commintBtn.setText("确定 ( " + time + " )");
						time--;
					}else{
						dismiss();
						timer.cancel();
					}

				}
			});
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_dialog_close:
				this.dismiss();
				break;
			case R.id.virtual_card_commint:
				this.dismiss();
				if(listener != null){
					listener.onConfirmBtnClick();
				}
				break;
			case R.id.check_message:
				setPause(true);
				commintBtn.setText("确定");
				if(listener != null){
					listener.onCheckMessageClick();
				}
				break;
		}
	}
}
