/*
 * Lets the user choose between a discount and no discount for a payment channel, and writes the
 * choice into PaymentDiscountActivity's static PayDiscountItem and PayDiscountPosition for the
 * host to read. The arguments chooseItem, position and channelDiscount set the initial check marks
 * and the discount label. In landscape the confirm button is hidden, and a row tap writes the
 * choice at once and calls the listener if one is set. In portrait, taps only move the marks until
 * the button writes them and finishes the activity.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PaymentDiscountActivity;

/**
 * @Description：选择渠道折扣页面
 */
public class PaymentChannelDiscountFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout channelDiscountLayot;
	private RelativeLayout channelNoDiscount;
	private ImageView iv_selected;
	private ImageView iv_noselected;
	private Button selectBtn;
	/**
	 * 0 stands for the discount row and -1 for the no-discount row.
	 */
	private int position;
	private TextView tv_channel_scale;
	private String chooseItem;
	private float scale;
	private ChannelDiscountListener listener;

	public interface ChannelDiscountListener {
		void setChannelDiscount();
	}

	public void setOnChannelDiscountListener(ChannelDiscountListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.payment_channel_dicount, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		channelDiscountLayot = (RelativeLayout) v
				.findViewById(R.id.channel_discount_layout);
		tv_channel_scale = (TextView) v
				.findViewById(R.id.channel_discount_textview);
		iv_selected = (ImageView) v.findViewById(R.id.channle_discount_image);
		channelNoDiscount = (RelativeLayout) v
				.findViewById(R.id.channel_dicount_no_discount);
		iv_noselected = (ImageView) v
				.findViewById(R.id.channle_no_discount_image);
		selectBtn = (Button) v.findViewById(R.id.channel_dicount_selected_btn);
		channelDiscountLayot.setOnClickListener(this);
		channelNoDiscount.setOnClickListener(this);
		selectBtn.setOnClickListener(this);

		if (getArguments() != null) {
			chooseItem = getArguments().getString("chooseItem");
			position = getArguments().getInt("position");
			// The stored selection is set to the passed position, which the local position keeps.
			PaymentDiscountActivity.PayDiscountPosition = position;
			scale = getArguments().getFloat("channelDiscount");
			// The label shows the scale times ten, truncated to an int; for example, 0.85 gives
			// 8.5, which shows as 8.
			tv_channel_scale.setText("使用" + (int) (scale * 10) + "折");
		} else {
			// With no arguments the position defaults to the discount row.
			position = 0;
		}
		// Only a chooseItem of "2" can mark the discount row; any other value marks no discount.
		if (chooseItem.equals("2")) {
			// A passed position of -1 shows the no-discount row as chosen.
			if (position == -1) {
				iv_noselected.setImageResource(R.drawable.game_payment_channel_choose);
				iv_selected.setImageResource(R.drawable.game_payment_channel_choose_noselected);
			} else {
				iv_selected.setImageResource(R.drawable.game_payment_channel_choose);
				iv_noselected.setImageResource(R.drawable.game_payment_channel_choose_noselected);
			}
		} else {
			iv_noselected.setImageResource(R.drawable.game_payment_channel_choose);
			iv_selected.setImageResource(R.drawable.game_payment_channel_choose_noselected);
		}
		// Landscape applies each tap immediately through the listener, so no confirm step is
		// needed.
		if (isLandScape()) {
			selectBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.channel_discount_layout:
				// Choosing the discount row also sets chooseItem to "2"; the no-discount row keeps
				// whatever chooseItem already held.
				position = 0;
				chooseItem = "2";
				iv_selected.setImageResource(R.drawable.game_payment_channel_choose);
				iv_noselected.setImageResource(R.drawable.game_payment_channel_choose_noselected);
				if (isLandScape() && listener != null) {
					PaymentDiscountActivity.PayDiscountItem = "2";
					PaymentDiscountActivity.PayDiscountPosition = 0;
					listener.setChannelDiscount();
				}
				break;
			case R.id.channel_dicount_no_discount:
				position = -1;
				iv_noselected.setImageResource(R.drawable.game_payment_channel_choose);
				iv_selected.setImageResource(R.drawable.game_payment_channel_choose_noselected);
				if (isLandScape() && listener != null) {
					PaymentDiscountActivity.PayDiscountItem = chooseItem;
					PaymentDiscountActivity.PayDiscountPosition = -1;
					listener.setChannelDiscount();
				}
				break;
			case R.id.channel_dicount_selected_btn:
				// Portrait confirm writes the pending choice and closes the host activity.
				PaymentDiscountActivity.PayDiscountItem = chooseItem;
				PaymentDiscountActivity.PayDiscountPosition = position;
				getActivity().finish();
				break;
		}
	}

	/**
	 * A null Resources counts as not landscape.
	 */
	private boolean isLandScape() {
		return getResources() != null
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
