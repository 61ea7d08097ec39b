/*
 * Drives the footer under the recharge list. setState first resets it: the more button is hidden,
 * the LoadingView shows content and the target list is visible. It then applies the given state
 * code.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingView;

/** 底部适配器 */
public class SliderbarRechargeInquiryListBottmAdapter {

	/**
	 * The five state codes accepted by setState. An unknown code leaves the reset in place, the
	 * same as state_no_more.
	 */
	public static final int state_loading = 0;
	public static final int state_has_more = 1;
	public static final int state_no_more = 2;
	public static final int state_no_history = 3;
	public static final int state_net_fail_and_list_0 = 4;

	private Context context;
	private Button moreBtn;
	private View targetList;
	private LoadingView tips;

	public SliderbarRechargeInquiryListBottmAdapter(Context context, ViewGroup bottmView, View targetList, LoadingView loadingView) {
		this.moreBtn = (Button) bottmView.findViewById(R.id.sliderbar_bottom_more_btn);
		this.targetList = targetList;
		this.tips = loadingView;
		this.context = context;
		moreBtn.setVisibility(View.GONE);
	}

	/**
	 * listEmpty is read only for state_loading. There, true shows the empty no-data tip instead of
	 * the loading indicator.
	 */
	public void setState(int state, boolean listEmpty) {
		moreBtn.setVisibility(View.GONE);
		tips.showContent();
		targetList.setVisibility(View.VISIBLE);

		switch (state) {
		case state_loading:

			if (listEmpty) {
				tips.showNoData("");
			} else {
				tips.showLoading();
			}

			break;

		case state_has_more:

			// Only state_has_more shows the more button, with its label set from resources.
			moreBtn.setText(R.string.sliderbar_recharge_inquuiry_str3);
			moreBtn.setVisibility(View.VISIBLE);

			break;

		case state_no_more:

			break;

		case state_no_history:

			tips.showNoData("");

			break;

		case state_net_fail_and_list_0:

			// The network-failure state shows a reload tip with the fetch-failed message.
			tips.showReload(R.string.slidebar_getdata_fail_reload);

			break;

		default:
			break;
		}

	}

}
