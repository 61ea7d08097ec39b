/*
 * Shows a web page in a dialog with a close button and a loading indicator, and it does not close
 * on an outside touch. Callers set the URL and title before showing it. The title picks the
 * background when the layout is built on first show, and the show listener loads the URL and
 * reports a notice show. The WebView's page start and finish events toggle the loading view.
 * Tapped links stay inside the WebView, and a notice click is reported for announcement dialogs
 * when the tapped URL differs from the first one.
 */
package com.mimelin.sdk.activity.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;

public class MimeLinPushDialog extends Dialog{
	
	public MimeLinPushDialog(Context context) {
		super(context);
	}

	public MimeLinPushDialog(Context context,int theme){
		super(context,theme);
	}

	public MimeLinPushDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Title values that change behaviour: ANNOUNCEMENT enables click reports and GAMEACTIVITY
	 * swaps the background.
	 */
	public final String award = "AWARD";
	public final String announcement = "ANNOUNCEMENT";
	public final String gameactivity = "GAMEACTIVITY";
	
	private WebView mWebView;
	private ImageButton btn_close;
	
	private String url;
	private String title;
	private RelativeLayout mRelativeLayout;
	/**
	 * Overlay shown between a page starting and finishing; it is toggled only from the
	 * WebViewClient callbacks.
	 */
	private View loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialog();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initDialog(){
		// initDialog runs from onCreate, which happens on first show, so every view lookup here
		// depends on this layout.
		setContentView(R.layout.game_announcement);
		mRelativeLayout = (RelativeLayout)findViewById(R.id.game_announcement_layout);
		loadingView = findViewById(R.id.game_announcement_loading);

		btn_close = (ImageButton)findViewById(R.id.btn_dialog_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mWebView = (WebView)findViewById(R.id.web_msg);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
			};
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器  
			view.loadUrl(url);
			// Every tapped link is loaded in this WebView and true is returned, so no other
			// browser opens. A click is reported only in an announcement dialog, and a link back
			// to the dialog's own URL is not counted.
			if(announcement.equals(title)){
				if(!url.equals(MimeLinPushDialog.this.url)){
					GameActionController.getInstance().reportNoticeClick(getContext(), "1", "");
				}
			}
			return true;
			}  
		});

		// Checked once, when the dialog is first created, so setMessageTitle must be called before
		// the first show for the background to apply.
		if(gameactivity.equals(title)){
			mRelativeLayout.setBackgroundResource(R.drawable.game_activity_bg);
		}
		
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Only http and https URLs are loaded. A null or empty URL leaves the page
				// blank, but the show is still reported.
				if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
					mWebView.loadUrl(url);
				}
				GameActionController.getInstance().reportNoticeShow(getContext(), "1", "");
			}
		});
		
		// Only the close button or a back press closes the dialog.
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Read when the dialog is shown, so a URL set after show takes effect on the next show.
	 */
	public void setMessageUrl(String url){
		this.url = url;
	}
	
	public void setMessageTitle(String title){
		// A null or empty title is ignored, and the previous title is kept.
		if(!TextUtils.isEmpty(title)){
			this.title = title;
		}
	}

	private void showLoading(){
		Log.i("PPSSDKPlatfrom","push loading start");
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading(){
		Log.i("PPSSDKPlatfrom","push loading stop");
		loadingView.setVisibility(View.GONE);
	}
}
