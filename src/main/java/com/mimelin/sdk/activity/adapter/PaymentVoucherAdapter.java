/*
 * Shows voucher rows, each with a face value, an expiry date, a selection icon and a frozen state.
 * The list is fixed at construction. setSelectIndex records the chosen position and redraws the
 * list, so getView can show the selected icon on that row and the unselected icon elsewhere. A
 * frozen voucher hides the selection icon completely and greys its texts, whatever the selection
 * is.
 */
package com.mimelin.sdk.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.core.order.Voucher;
import com.mimelin.sdk.R;

import java.util.List;

/**
 * 代金券适配器
 * 
 */
public class PaymentVoucherAdapter extends BaseAdapter {
	public class ViewHolder {
		public ImageView image;
		public TextView voucherText;
		public TextView voucherTime;
		public TextView voucherFrozenTextView;
		public ImageView voucherFrozenImageView;
	}

	/**
	 * getSelectIndex returns this field. setSelectIndex sets it and the position field, which the
	 * highlight in getView follows.
	 */
	public int selectIndex = 0;

	private Context context;
	private List<Voucher> voucherList;
	private LayoutInflater inflater;

	/**
	 * Starts at -1, so no row shows the selected icon before setSelectIndex is called.
	 */
	private int position = -1;

	public PaymentVoucherAdapter(Context context, List<Voucher> voucherList) {
		this.context = context;
		this.voucherList = voucherList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int position) {
		this.position = position;
		this.selectIndex = position;
		// Redrawing reruns getView, so the icon moves from the old row to the new one.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return voucherList != null ? voucherList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null.
		return voucherList != null && position < voucherList.size() ? voucherList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Without an inflater, no row can be built, and null is returned instead of a view.
			if (inflater == null) {
				return null;
			}
			convertView = inflater.inflate(R.layout.payment_voucher_content, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.voucher_image);
			holder.voucherText = (TextView) convertView.findViewById(R.id.voucher_textview);
			holder.voucherTime = (TextView) convertView.findViewById(R.id.voucher_validitytime);
			holder.voucherFrozenTextView = (TextView) convertView.findViewById(R.id.voucher_frozen_text);
			holder.voucherFrozenImageView = (ImageView) convertView.findViewById(R.id.voucher_frozen_image);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder stored in its tag.
			holder = (ViewHolder) convertView.getTag();
		}

		Voucher voucherResponse = voucherList.get(position);
		// For example, a face value of 10 shows as "￥10".
		holder.voucherText.setText("￥" + voucherResponse.getFaceValue());
		// Only the first ten characters of getExpireAt() are shown. For example, a 19-character
		// timestamp shows only its date part. A shorter value leaves the text unchanged from the
		// recycled row.
		if (voucherResponse.getExpireAt().length() >= 10) {
			holder.voucherTime.setText("有效期至" + voucherResponse.getExpireAt().substring(0, 10));
		}

		// Compares against the position field set by setSelectIndex, not against selectIndex.
		if (position == this.position) {
			holder.image.setImageResource(R.drawable.game_payment_channel_choose);
		} else {
			holder.image.setImageResource(R.drawable.game_payment_channel_choose_noselected);
		}

		// A getFrozen() value of "1" marks a frozen voucher: the frozen label and icon appear,
		// the selector is hidden, and both texts turn grey.
		if ("1".equals(voucherResponse.getFrozen())) {
			// Both branches set the visibility of all three views and both text colors, so a
			// recycled row never keeps another voucher's frozen or normal styling.
			holder.voucherFrozenTextView.setVisibility(View.VISIBLE);
			holder.voucherFrozenImageView.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);

			holder.voucherText.setTextColor(context.getResources().getColor(R.color.game_background_gray));
			holder.voucherTime.setTextColor(context.getResources().getColor(R.color.game_background_gray));
		} else {
			holder.voucherFrozenTextView.setVisibility(View.GONE);
			holder.voucherFrozenImageView.setVisibility(View.GONE);
			// The selection icon comes back for a non-frozen voucher, which undoes any GONE left
			// on a recycled row by a frozen one.
			holder.image.setVisibility(View.VISIBLE);

			holder.voucherText.setTextColor(context.getResources().getColor(R.color.game_payment_orange));
			holder.voucherTime.setTextColor(context.getResources().getColor(R.color.slidebar_recharge_inquiry_item_num));
		}
		return convertView;
	}
}
