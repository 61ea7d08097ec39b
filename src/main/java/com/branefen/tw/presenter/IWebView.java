package com.branefen.tw.presenter;

import android.webkit.WebView;

import com.branefen.tw.widget.LoadingView;

/**
 * Web page view with a loading overlay.
 */
public interface IWebView {

	WebView getWebView();

	LoadingView getLoadingView();

}
