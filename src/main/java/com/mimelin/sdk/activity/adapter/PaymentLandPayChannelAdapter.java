/*
 * A pay-channel adapter for the landscape layout, built on PaymentBasePayChannelAdapter. It puts
 * two header rows ahead of the order's child channels, so child i sits at list position i + 2.
 * Both getItemViewType and onBindViewHolder pick the card or normal layout from the same four icon
 * codes, and the holder casts depend on the two agreeing.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;

import com.mimelin.sdk.activity.adapter.viewholder.BaseRecycleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentCardPaychannelViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentDiscountTitleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentNormalPaychannelViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentTitleViewHolder;

public class PaymentLandPayChannelAdapter extends PaymentBasePayChannelAdapter {
	/**
	 * Together with type 0 (the title) and type 1 (the discount title), these make the four types
	 * reported by getViewTypeCount.
	 */
	private static final int VIEW_TYPE_CARD_PAY_CHANNEL = 3;
	private static final int VIEW_TYPE_NORMAL_PAY_CHANNEL = 2;

	public PaymentLandPayChannelAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// Two header rows plus one row per child channel; with no order, the list is empty.
		return mOrder == null ? 0 : (mOrder.getChildren().size() + 2);
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = 1;
		if (position == 0) {
			viewType = 1;
		} else if (position == 1) {
			// Position 0 is the discount title (type 1) and position 1 is the plain title (type
			// 0).
			viewType = 0;
		} else {
			// Card-type channel codes get their own layout. The same code list must stay in step
			// with onBindViewHolder. A null icon counts as a normal channel.
			String payId = mOrder.getChildren().get(position - 2).getIcon();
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
		return 4;
	}

	@Override
	protected void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
		if (position == 0) {
			onBindDiscountTitleViewHolder((PaymentDiscountTitleViewHolder) holder, position);
		} else if (position == 1) {
			onBindTitleViewHolder((PaymentTitleViewHolder) holder, position);
		} else {
			String payId = mOrder.getChildren().get(position - 2).getIcon();
			if ("SDOCARD".equals(payId) || "JKCARDWAP".equals(payId) || "YDCZKHT".equals(payId) || "LTCZKHT".equals(payId)) {
				// The binders receive the child index rather than the list position, so position 2
				// binds child 0.
				onBindCardPaychannelViewHolder((PaymentCardPaychannelViewHolder) holder, position - 2);
			} else {
				onBindNormalPaychannelViewHolder((PaymentNormalPaychannelViewHolder) holder, position - 2);
			}
		}
	}
}
