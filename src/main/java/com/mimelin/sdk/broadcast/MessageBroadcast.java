/*
 * Turns SMS send-result broadcasts into messages on the Handler passed to the constructor. A
 * successful send posts what=1, carrying the "mobileToken" extra, after 5 seconds; any other
 * result code posts what=2 at once.
 */
package com.mimelin.sdk.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Function:短信发送结果的广播接收器
 * 
 */
public class MessageBroadcast extends BroadcastReceiver {

	private Handler handler;

	/** The handler that hears the send results: 1 with the mobile token, 2 on failure. */
	public MessageBroadcast(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("SENT_SMS_ACTION".equals(intent.getAction())) {
			Message msg = handler.obtainMessage();
			switch (this.getResultCode()) {
			case Activity.RESULT_OK:
				String string = intent.getStringExtra("mobileToken");
				msg.obj = string;
				msg.what = 1;

				// 先删除，再延迟发送
				handler.removeMessages(1);
				// Removing any pending what=1 first means repeated OK results within the 5000 ms
				// window deliver only the latest token.
				handler.sendMessageDelayed(msg, 5000);

				break;
			default:
				msg.what = 2;
				// 先删除，再发送
				handler.removeMessages(2);
				handler.sendMessage(msg);
				break;

			}
		}

		if ("SENT_SMS_DELIVERY".equals(intent.getAction())) {
			// 送达回执不做处理
		}

	}

}
