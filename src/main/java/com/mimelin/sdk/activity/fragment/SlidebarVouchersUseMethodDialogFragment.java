/*
 * Fragment whose whole view is a WebView built in code. Once the activity exists, the fragment
 * hands itself to a new VoucherPresenter as the SlidebarUseMethodView. The presenter reaches the
 * WebView and the activity through the two getters.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mimelin.sdk.presenter.SlidebarUseMethodView;
import com.mimelin.sdk.presenter.VoucherPresenter;

/**
 * Web page that explains how to use vouchers; the presenter fetches its url.
 */
public class SlidebarVouchersUseMethodDialogFragment extends BaseFragment implements SlidebarUseMethodView {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		return webView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so webView is already set when the presenter asks for it.
		new VoucherPresenter(this).loadNewPlayerUrl();
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public Activity getSlidebarUseMethodContext() {
		return getActivity();
	}
}
