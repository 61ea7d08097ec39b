/*
 * Builds a centered progress dialog from a given layout and lets callers set its message and
 * loading text. Each createDialog call replaces a static field with the newest dialog. The setters
 * act on that stored dialog and return it for chaining, so the last dialog created is the one they
 * change.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PPSProgressDialog extends Dialog {
	private static PPSProgressDialog customProgressDialog = null;
	LoadingView tips;

	public PPSProgressDialog(Context context) {
		super(context);
	}

	public PPSProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static PPSProgressDialog createDialog(Context context, int layoutResID) {
		// Uses the slidebar_PPSProgressDialog style. The overload below takes the theme from the
		// caller instead.
		customProgressDialog = new PPSProgressDialog(context, R.style.slidebar_PPSProgressDialog);
		customProgressDialog.setContentView(layoutResID);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	public static PPSProgressDialog createDialog(Context context, int layoutResID, int theme) {
		customProgressDialog = new PPSProgressDialog(context, theme);
		customProgressDialog.setContentView(layoutResID);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
	}

	/**
	 * Accepts a title but changes nothing; it only returns the stored dialog.
	 */
	public PPSProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public PPSProgressDialog setMessage(String strMessage) {
		// If the stored dialog's layout has no loading_text view, the message is skipped without
		// error.
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.loading_text);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}

	/**
	 * 设置loading的msg
	 */
	public PPSProgressDialog setLoadingMsg(final String msg) {
		// The layout must contain a LoadingView with id loading_layout. The show listener starts
		// the loading view and sets the text on every later show. The direct call below covers a
		// dialog that is already visible, because its show event has passed.
		tips = (LoadingView) customProgressDialog.findViewById(R.id.loading_layout);
		setCancelable(false);
		customProgressDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				tips.showLoading();
				tips.setLoadingText(msg);

			}
		});
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			tips.setLoadingText(msg);
		}

		return customProgressDialog;
	}
}
