/*
 * A pay-channel adapter for the portrait layout. It puts an externally supplied PaymentInfoView at
 * the top, then the discount title and the plain title, so child i sits at list position i + 3.
 * getView returns the info view itself for position 0, which is why onBindViewHolder leaves that
 * position alone. The card or normal choice uses the same four icon codes in both the type and
 * bind methods, and the two must stay in step.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mimelin.sdk.activity.adapter.viewholder.BaseRecycleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentCardPaychannelViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentDiscountTitleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentNormalPaychannelViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentTitleViewHolder;
import com.mimelin.sdk.activity.widget.PaymentInfoView;

public class PaymentPortraitPayChannelAdapter extends PaymentBasePayChannelAdapter {
	private static final int VIEW_TYPE_INFO = 4;
	private static final int VIEW_TYPE_CARD_PAY_CHANNEL = 3;
	private static final int VIEW_TYPE_NORMAL_PAY_CHANNEL = 2;

	/**
	 * Owned by the caller and returned as-is for position 0; it is never inflated or recycled by
	 * this adapter.
	 */
	private PaymentInfoView mInfoView;

	public PaymentPortraitPayChannelAdapter(Context context, PaymentInfoView infoView) {
		super(context);
		mInfoView = infoView;
	}

	@Override
	public int getCount() {
		// Three fixed rows (info, discount title, title) plus one per child channel; zero while no
		// order is set.
		return mOrder == null ? 0 : (mOrder.getChildren().size() + 3);
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = 1;
		if (position == 0) {
			// Type 4 exists only here, so this adapter reports five types against four in the
			// landscape one.
			viewType = VIEW_TYPE_INFO;
		} else if (position == 1) {
			viewType = 1;
		} else if (position == 2) {
			viewType = 0;
		} else {
			String payId = mOrder.getChildren().get(position - 3).getIcon();
			if ("SDOCARD".equals(payId) || "JKCARDWAP".equals(payId) || "YDCZKHT".equals(payId) || "LTCZKHT".equals(payId)) {
				viewType = VIEW_TYPE_CARD_PAY_CHANNEL;
			} else {
				viewType = VIEW_TYPE_NORMAL_PAY_CHANNEL;
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	protected void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
		if (position == 0) {
			// the info view is supplied directly by getView
		} else if (position == 1) {
			onBindDiscountTitleViewHolder((PaymentDiscountTitleViewHolder) holder, position);
		} else if (position == 2) {
			onBindTitleViewHolder((PaymentTitleViewHolder) holder, position);
		} else {
			String payId = mOrder.getChildren().get(position - 3).getIcon();
			if ("SDOCARD".equals(payId) || "JKCARDWAP".equals(payId) || "YDCZKHT".equals(payId) || "LTCZKHT".equals(payId)) {
				// Subtracting 3 turns the list position into the child index; for example,
				// position 3 binds child 0.
				onBindCardPaychannelViewHolder((PaymentCardPaychannelViewHolder) holder, position - 3);
			} else {
				onBindNormalPaychannelViewHolder((PaymentNormalPaychannelViewHolder) holder, position - 3);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Bypasses the base class for the first row, so the info view is never passed to
		// onBindViewHolder.
		return position == 0 ? mInfoView : super.getView(position, convertView, parent);
	}
}
