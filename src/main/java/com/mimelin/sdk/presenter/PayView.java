/*
 * Declares the accessors a payment screen provides: its activity, web view, loading view, title
 * text, three buttons and five plain views, so other code can reach these widgets without knowing
 * the screen class.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mimelin.sdk.activity.widget.LoadingView;

public interface PayView {

	Activity getActiviteContext();

	WebView getWebView();

	LoadingView getLoadingView();

	TextView getTitle();

	Button getLimit();

	Button getGift();

	Button getLottery();

	View getLeftLine();

	View getRightLine();

	View getLimitLine();

	View getGiftLine();

	View getLotteryLine();

}
