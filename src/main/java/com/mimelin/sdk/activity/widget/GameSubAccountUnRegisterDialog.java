/*
 * Confirmation for a sub-account action: cancel dismisses it, and ensure sends the stored token
 * with the session's auth cookie to AccountManager.checkAuthCookie while a progress dialog shows.
 * On success both dialogs close, OpenController.ppsChangeAccount runs and the host activity
 * finishes; on failure a toast explains the error and the dialog stays open. setSubAccountToken
 * has to be called before ensure is pressed, or a null token is sent.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.callback.Callback;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.OpenController;

public class GameSubAccountUnRegisterDialog extends Dialog implements View.OnClickListener {

	private Button cancel;
	private Button ensure;

	/**
	 * The success path casts this to Activity, so the dialog needs to be built with an Activity.
	 */
	private Context context;

	/**
	 * Set through setSubAccountToken and read only when ensure is pressed.
	 */
	private String token;

	public GameSubAccountUnRegisterDialog(Context context) {
		super(context);
		this.context = context;
	}

	public GameSubAccountUnRegisterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.game_sub_account_unregister_dialog);
		initView();
	}

	private void initView() {
		cancel = (Button) this.findViewById(R.id.game_sub_account_cancel_btn);
		ensure = (Button) this.findViewById(R.id.game_sub_account_ensure_btn);
		cancel.setOnClickListener(this);
		ensure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_sub_account_cancel_btn:
			this.dismiss();
			break;
		case R.id.game_sub_account_ensure_btn:
			verifyOptToken(token);
			break;
		default:
			break;
		}
	}

	public void setSubAccountToken(String token) {
		this.token = token;
	}

	private void verifyOptToken(final String token) {
		final ProgressDialog dialog = ProgressDialog.createDialog(context, R.layout.mimelin_loading_progress);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMessage(context.getString(R.string.sub_account_verify_loading));
		dialog.show();
		String auth = AccountManager.getInstance().getUserSession().getAuthCookie();
		AccountManager.getInstance().checkAuthCookie(context, auth, token, new Callback() {
			@Override
			public void onFailure(String message) {
				dialog.dismiss();
				// An empty message, or the literal text "null" or "NULL", becomes the generic
				// failure text; any other message is shown as it is, and one containing "登录已失效" is
				// also reported through StatReporter2.
				if (!TextUtils.isEmpty(message)) {
					if (message.equals("null") || message.equals("NULL")) {
						GeneraryUsing.showToast(context, context.getString(R.string.sub_account_verify_failed));
					} else {
						GeneraryUsing.showToast(context, message);
					}
					if (!TextUtils.isEmpty(message) && message.contains("登录已失效")) {
						StatReporter2.reportLoginExpired("{\"msg\":\"登录已失效\"}");
					}
				} else {
					GeneraryUsing.showToast(context, context.getString(R.string.sub_account_verify_failed));
				}
			}

			@Override
			public void onSuccess(Object message) {
				// The success payload is cast to String, so a payload of another type throws
				// ClassCastException here.
				String uid = (String) message;
				onAccountChanged(uid);
			}

			public void onAccountChanged(String uid) {
				// 下一步操作
				dialog.dismiss();
				// Both dialogs close before the account switch, and the host activity is finished
				// last.
				GameSubAccountUnRegisterDialog.this.dismiss();
				new OpenController().ppsChangeAccount((Activity) context);
				((Activity) context).finish();

			}
		});
	}

}
