/*
 * Gives GiftPresenter the parallel widgets of its gift, virtual card and voucher tabs (a
 * container, list, loading view, tab button and label for each), plus the host activity used as
 * context.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.activity.widget.LoadingView;

public interface GiftView {

	RelativeLayout getGiftLayout();

	RelativeLayout getVirtualCardLayout();

	RelativeLayout getVouchersLayout();

	ListView getGiftListView();

	ListView getVirtualCardListView();

	ListView getVoucherListView();


	LoadingView getGiftLoadingView();

	LoadingView getVirtualCardLoadingView();

	LoadingView getVoucherLoadingView();


	RelativeLayout getGiftBtn();

	RelativeLayout getVirtualCardBtn();

	RelativeLayout getVoucherBtn();

	TextView getGiftBtnTxt();

	TextView getVirtualCardBtnTxt();

	TextView getVoucherBtnTxt();



	Activity getGiftContext();
	
}
