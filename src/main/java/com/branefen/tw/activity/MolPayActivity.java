/*
 * Shows a web payment page in a WebView and reports its outcome when the user leaves. onCreate
 * reads the amount, the isLeavePlatform flag and the page URL, and loads the URL only if it is
 * http or https. The WebViewClient keeps every navigation inside the view and sets isFinish once
 * the page reaches one of three return addresses, which are chosen by SdkConfig.isDebug. The close
 * button, the back key and the pay-over address all lead to closeActivity. It reports 2 when
 * isFinish is set, and otherwise asks for confirmation before reporting 3.
 */
package com.branefen.tw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ActivityStackManager;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.config.ConfigManager;

public class MolPayActivity extends GameBasePluginFragmentActivity implements View.OnClickListener {

	private WebView mWebView;
	private ImageButton closeBtn;
	private View loading;
	
	/**
	 * Turns true once a return or pay-over address has been seen and is never reset. closeActivity
	 * uses it to choose between success and cancel.
	 */
	private boolean isFinish = false;
	private int payMoney = 0;
	
	/**
	 * Read from the "isLeavePlatform" extra, default false; closeActivity consults it only on
	 * success.
	 */
	private boolean isLeavePlatform;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().addActivity(this);
		setContentView(R.layout.pps_activity_chargecenter_web);
		initView();
		mWebView.requestFocus();
		mWebView.requestFocusFromTouch();
		setWebView();
		payMoney = getIntent().getExtras().getInt("money",0);
		isLeavePlatform = getIntent().getExtras().getBoolean("isLeavePlatform",false);
		String loadUrl = getIntent().getExtras().getString("loadUrl");

		// Any other URL, null included, leaves the view blank.
		if (URLUtil.isHttpUrl(loadUrl) || URLUtil.isHttpsUrl(loadUrl)) {
			mWebView.loadUrl(loadUrl);
		}
	}
	

	private void initView() {
		closeBtn = (ImageButton) findViewById(R.id.chargecenter_close);
		closeBtn.setOnClickListener(this);
		// Stays hidden until shouldOverrideUrlLoading sees its first navigation.
		closeBtn.setVisibility(View.GONE);
		loading = findViewById(R.id.payment_web_loading);
		mWebView = (WebView) findViewById(R.id.chargecenter_webview_web);
	}

	private void closeActivity() {
		if(!isFinish){
			// Before completion, leaving needs the user to confirm the dialog, and 3 is reported
			// only after that click.
			GeneraryUsing.createPaymentExitDialog(that, getString(R.string.payment_dialog_exit_msg), true, getString(R.string.pps_cancel),getString(R.string.mimelin_dialog_commit), new GameDailog.MimeLinDialogListener() {
				
				@Override
				public void onclick() {
					ConfigManager.getListener().paymentResult(3, payMoney);
					MolPayActivity.this.finish();
				}
			});
		}else{
			ConfigManager.getListener().paymentResult(2, payMoney);
			// leavePlatform is called only on this success path and only when the caller asked for
			// it.
			if(isLeavePlatform){
				ConfigManager.getListener().leavePlatform();
			}
			MolPayActivity.this.finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				String overUrl = "http://pay.gamesdk.example/payover";
				String return_url = "http://pay.gamesdk.example/pay_api/return_url/action";
				String mol_return_url = "https://global.mol.com/api/login/u_module/result_m.aspx";
				if(SdkConfig.isDebug()){
					 overUrl = "http://test.pay.gamesdk.example/payover";
					 return_url = "http://test.pay.gamesdk.example/pay_api/return_url/action";
					 mol_return_url = "https://sandbox.global.mol.com/api/login/u_module/result_m.aspx";
				}
				// Only the pay-over address closes at once. The two return addresses are still
				// loaded so their pages appear, with the close button now shown. Returning true
				// keeps the view from navigating on its own.
				if (url.startsWith(overUrl)) {
					isFinish = true;
					closeActivity();
				}else if(url.startsWith(return_url)){
					isFinish = true;
					closeBtn.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}else if(url.startsWith(mol_return_url)){
					isFinish = true;
					closeBtn.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}else {
					closeBtn.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The loading view shows for progress 0 to 99 and hides at 100.
				if (newProgress >= 0 && newProgress < 100) {
					loading.setVisibility(View.VISIBLE);
				} else {
					loading.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true marks page console messages as handled.
				return true;
			}
		});
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back steps through page history first and closes only when there is none
						// left.
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							return true;
						} else {
							closeActivity();
							return true;
						}
					}
				}
				return false;
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chargecenter_close:
			closeActivity();
			break;

		}
	}
}
