/*
 * Shows one static page (service, about, agreement or password recovery) in a WebView, chosen by
 * the integer "type" argument. setWebView must run before the load so navigation, the progress
 * spinner and back-key history are in place. Without network only a toast is shown and nothing
 * loads.
 */
package com.branefen.tw.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.utils.config.SdkConfig;

public class WebFragment extends Fragment {
	private WebView mWebView;
	private View loading;
	public final static int SERVICE = 1;
	public final static int ABOUT = 2;
	public final static int AGREEMENT = 3;
	public final static int FIND_PWD = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_pps_activity_agreement, container, false);
		mWebView = (WebView) rootView.findViewById(R.id.agreement_webview);
		loading = rootView.findViewById(R.id.web_loading);
		setWebView();
		int type = getArguments().getInt("type", 0);
		// A missing type reads as 0, which like any unmatched value keeps this about URL.
		String url = SdkConfig.getInstance().getAboutUrl();
		switch (type) {
		case SERVICE:
			url = SdkConfig.getInstance().getkServiceURL();
			break;
		case ABOUT:
			url = SdkConfig.getInstance().getAboutUrl();
			break;
		case AGREEMENT:
			url = SdkConfig.getInstance().getAgreementUrl();
			break;
		case FIND_PWD:
			url = SdkConfig.getInstance().getFindPwdUrl();
			break;
		default:
			break;
		}
		// With no network the spinner is never hidden, since no progress events arrive.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			mWebView.loadUrl(url);
		} else {
			GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_net_invalid));
		}

		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// False keeps every link inside this WebView.
				return false;
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner is only ever hidden here, never shown again, so later page loads run
				// without it.
				if ((newProgress < 0) || (newProgress >= 100)) {
					loading.setVisibility(View.GONE);
				}
			};
		});
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean hasBack = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back walks WebView history while there is any; at the first page it returns
					// false so the host handles back.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {

						mWebView.goBack(); // goBack() 表示返回webView的上一页面
						hasBack = true;
					}
				}
				return hasBack;
			}
		});

	}
}
