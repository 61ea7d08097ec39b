/*
 * Creates a centered progress dialog from a layout and drives its LoadingView. createDialog stores
 * the newest dialog and its LoadingView in static fields, and the other methods use those fields.
 * createDialog must therefore run before setMessage, because tips is set only there. The loading
 * view is started again each time the window's focus changes.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.mimelin.sdk.R;

public class ProgressDialog extends Dialog {
	private static ProgressDialog customProgressDialog = null;
	/**
	 * Static and taken from the newest dialog's loading_layout, so every instance's calls affect
	 * that one view.
	 */
	static LoadingView tips;

	public ProgressDialog(Context context) {
		super(context);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/** ProgressBar Dialog */
	public static ProgressDialog createDialog(Context context, int layoutResID) {
		// Defaults to the PPSProgressDialog style.
		return createDialog(context, layoutResID, R.style.PPSProgressDialog);
	}

	/** ProgressBar Dialog */
	public static ProgressDialog createDialog(Context context, int layoutResID, int theme) {
		customProgressDialog = new ProgressDialog(context, theme);
		customProgressDialog.setContentView(layoutResID);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The layout must contain a LoadingView with id loading_layout for showLoading and
		// setMessage to work.
		tips = (LoadingView) customProgressDialog.findViewById(R.id.loading_layout);

		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
		// Runs on both gaining and losing focus, once any dialog has been created.
		tips.showLoading();
	}

	/**
	 * [Summary] setTitile 标题
	 */
	public ProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * [Summary] setMessage 消息
	 */
	public ProgressDialog setMessage(String strMessage) {
		tips.setLoadingText(strMessage);
		return customProgressDialog;
	}
}
