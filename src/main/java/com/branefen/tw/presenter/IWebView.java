/*
 * Gives a presenter the screen's WebView and its loading indicator.
 */
package com.branefen.tw.presenter;

import android.webkit.WebView;

import com.mimelin.sdk.activity.widget.LoadingView;

public interface IWebView {

	WebView getWebView();

	LoadingView getLoadingView();

}
