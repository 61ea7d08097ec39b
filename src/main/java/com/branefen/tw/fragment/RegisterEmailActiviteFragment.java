package com.branefen.tw.fragment;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.mimelin.sdk.R;

public class RegisterEmailActiviteFragment extends Fragment implements View.OnClickListener {

	private WebView mWebView;
	private Button registerEmailCloseBtn;
	private ImageView refreshWeb;
	private View loading;
	private View pageLoading;
	private int loginType = -1;
	private String loadingString = "";
	private boolean isLoading = false;
	private String token = "";
	private String emailName = "";
	private String P00011 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, the fields keep their empty-string defaults. A key missing from a
		// present bundle yields null instead.
		if (getArguments() != null) {
			token = getArguments().getString("token");
			emailName = getArguments().getString("email");
			P00011 = getArguments().getString("P00011");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pps_game_register_email_web, container, false);
		registerEmailCloseBtn = (Button) rootView.findViewById(R.id.register_email_close_btn);
		refreshWeb = (ImageView) rootView.findViewById(R.id.refresh_email_btn);
		pageLoading = rootView.findViewById(R.id.email_page_loading);
		registerEmailCloseBtn.setOnClickListener(this);
		refreshWeb.setOnClickListener(this);
		mWebView = (WebView) rootView.findViewById(R.id.pps_email_webview);
		loading = rootView.findViewById(R.id.pps_email_web_loading);
		loading.setVisibility(View.GONE);
		setWebView();

		Log.i("test", "---" + emailName.substring(emailName.indexOf("@") + 1) + "---");
		String url = "http://mail.";
		String mailBox = emailName.substring(emailName.indexOf("@") + 1);
		if (!TextUtils.isEmpty(mailBox)) {
			// Only the gmail domain is rewritten, and the comparison ignores case.
			if ("gmail.com".equalsIgnoreCase(mailBox)) {
				mailBox = "google.com";
			}
			url += mailBox;
		}
		mWebView.loadUrl(url);
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				pageLoading.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// For example, progress 0 through 99 shows the page spinner and 100 hides it.
				if (newProgress >= 0 && newProgress < 100) {
					pageLoading.setVisibility(View.VISIBLE);
				} else {
					pageLoading.setVisibility(View.GONE);
				}
			}

		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only while the page has history. Otherwise false is returned
				// and the activity handles back itself.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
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
		if (v.getId() == registerEmailCloseBtn.getId()) {
			closeWebEmailActivite();
		}

		if (v.getId() == refreshWeb.getId()) {
			// Undoes what onReceivedError did before reloading, using the same domain rules as
			// onCreateView.
			mWebView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);

			String url = "http://mail.";
			String mailBox = emailName.substring(emailName.indexOf("@") + 1);
			if (!TextUtils.isEmpty(mailBox)) {
				if ("gmail.com".equalsIgnoreCase(mailBox)) {
					mailBox = "google.com";
				}
				url += mailBox;
			}
			mWebView.loadUrl(url);
		}

	}

	private void closeWebEmailActivite() {
		RegisterEmailNextFragment fragment = new RegisterEmailNextFragment();
		Bundle bundle = new Bundle();
		bundle.putString("email", emailName);
		bundle.putString("token", token);
		bundle.putString("P00011", P00011);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransation = fragmentManager.beginTransaction();
		// Removes only this fragment through the activity's fragment manager; the activity itself
		// stays open.
		fragmentTransation.remove(this);
		fragmentTransation.commit();

	}

}
