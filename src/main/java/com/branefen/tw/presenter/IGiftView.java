/*
 * Lets GiftPresenter reach the gift screen's activity, list, loading view and gift button without
 * knowing the concrete screen class.
 */
package com.branefen.tw.presenter;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.activity.widget.LoadingView;

public interface IGiftView {
	
	Activity getGiftContext();

	ListView getGiftListView();

	LoadingView getGiftLoadingView();

	RelativeLayout getGiftBtn();

	TextView getGiftBtnTxt();

}
