/*
 * Gives callers the host's WebView and its loading indicator.
 */
package com.mimelin.sdk.presenter;

import android.webkit.WebView;

import com.mimelin.sdk.activity.widget.LoadingView;

public interface WebViewHost {
	WebView getWebView();

	LoadingView getLoadingView();

}
