/*
 * Pairs a web view with a loading view for a presenter to drive.
 */
package com.mimelin.sdk.presenter;

import android.webkit.WebView;

import com.mimelin.sdk.activity.widget.LoadingView;

public interface WebLoadingView {

	LoadingView getLoadingView();

	WebView getWebView();
}
