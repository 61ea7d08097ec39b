/*
 * Exposes a recharge record list screen: its loading tips, the top and bottom list adapters, the
 * selected month string, the current-game and all-game labels, and the host activity.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListAdapter;
import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.mimelin.sdk.activity.widget.LoadingView;

public interface RechargeInquiryListView {
	LoadingView getTips();

	SliderbarRechargeInquiryListAdapter getInquiryListAdapter();

	SliderbarRechargeInquiryListBottmAdapter getInquiryListBottomAdapter();

	String getSelMonth();

	TextView getCurrentGameTxt();

	TextView getAllGameTxt();

	Activity getRechargeInquiryItemContext();
}
