/*
 * Contract for a web-based login screen: the web view, owning fragment, login type, PBFrom value,
 * a loading view and load-state callbacks.
 */
package com.mimelin.sdk.presenter;

import android.view.View;
import android.webkit.WebView;

import com.mimelin.sdk.activity.fragment.BaseFragment;

public interface ThirdLoginView {
	WebView getWebView();

	BaseFragment getThirdLoginFragment();

	int getLoginType();

	String getPBFrom();

	View getLoadingView();

	void onLoadSuccess();

	void onLoadFail();

	void dismissLoad();
}
