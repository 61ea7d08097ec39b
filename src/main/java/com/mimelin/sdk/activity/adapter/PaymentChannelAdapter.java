/*
 * A list adapter for payment channels. It turns each Category in the list into a row showing an
 * icon, a label and an optional discount hint. It also shows a check mark on the row at
 * selectIndex. setSelectIndex redraws the list, but setDataSource only swaps the list, so the
 * caller must call notifyDataSetChanged after it.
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

import com.iqiyi.gamesdk.core.order.Category;
import com.mimelin.sdk.R;
import com.mimelin.sdk.payment.PaymentChannelManager;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.List;

public class PaymentChannelAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<Category> list = null;
	/**
	 * Position of the row that shows the check mark; 0 by default, so the first row starts out
	 * marked.
	 */
	private int selectIndex = 0;

	public PaymentChannelAdapter(Context context, List<Category> list) {
		this.list = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the backing list without redrawing; a caller must follow it with
	 * notifyDataSetChanged for the rows to change.
	 */
	public void setDataSource(List<Category> list) {
		this.list = list;
	}

	/*
	 * 指定当前选中项
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Positions past the end yield null rather than throwing, so getView relies on being asked
		// only for positions below getCount.
		if (list != null && list.size() > arg0) {
			return list.get(arg0);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is simply the position, so ids change when the list is replaced.
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates the row and looks up its views once, storing them in a Holder tag so that
		// recycled rows skip the findViewById calls.
		if (view == null) {
			view = inflater.inflate(R.layout.mimelin_channel_listview, null);
			Holder holder = new Holder();
			holder.image = (ImageView) view.findViewById(R.id.mimelin_qudao_logo);
			holder.name = (TextView) view.findViewById(R.id.mimelin_qudao_name);
			holder.discountText = (TextView) view.findViewById(R.id.mimelin_qudao_discount);
			holder.imageSelected = (ImageView) view.findViewById(R.id.game_payment_channel_land_selected);

			view.setTag(holder);
		}
		Holder holder = (Holder) view.getTag();
		Category order = (Category) getItem(position);

		setBackground(order, holder);

		// The label text comes from the category's getUrl value, not from its icon code.
		holder.name.setText(order.getUrl());

		// The discount hint appears only when the channel manager is enabled and the ratio is
		// below 1; for example, a ratio of 0.8 shows it and 1.0 hides it.
		if (PaymentChannelManager.getInstance().isEnabled() && order.getRatio() < 1) {
			holder.discountText.setVisibility(View.VISIBLE);
		} else {
			holder.discountText.setVisibility(View.GONE);
		}

		// Exactly one row, the one matching selectIndex, shows the selected marker; every other
		// row hides it, including recycled views.
		if (position == selectIndex) {
			holder.imageSelected.setVisibility(View.VISIBLE);
		} else {
			holder.imageSelected.setVisibility(View.GONE);
		}

		return view;
	}

	/*
	 * 设置图片
	 */
	private void setBackground(Category order, Holder holder) {
		// Maps the category's icon code to a drawable; a null icon skips all matching.
		String icon = order.getIcon();
		if (icon != null) {
			if (icon.equals("ALIPAYEASY")) {
				holder.image.setImageResource(R.drawable.payment_alipay);
			} else if (icon.equals("ALIPAYWAPCREATEDIRECT")) {
				holder.image.setImageResource(R.drawable.payment_alipay_wap);
			} else if (icon.equals("UPMP")) {
				holder.image.setImageResource(R.drawable.payment_bankpay);
			} else if (icon.equals("BYPAY")) {
				holder.image.setImageResource(R.drawable.payment_bankpay);
			} else if (icon.equals("MO9")) {
				holder.image.setImageResource(R.drawable.payment_mo9);
			} else if (icon.equals("TENPAYWAP")) {
				holder.image.setImageResource(R.drawable.payment_cft);
			} else if (icon.equals(PaymentManager.LIANTONG_CARD) || icon.equals(PaymentManager.YIDONG_CARD)) {
				holder.image.setImageResource(R.drawable.payment_cardpay);
			} else if (icon.equals("NOW_WECHAT_SDK")) {
				holder.image.setImageResource(R.drawable.payment_wechatpay);
			} else if (icon.equals("WECHATH5")) {
				holder.image.setImageResource(R.drawable.payment_wechatpay);
			} else if (icon.equals(PaymentManager.JUN_GAMECARD) || icon.equals(PaymentManager.SHENGDA_GAMECARD)) {
				holder.image.setImageResource(R.drawable.payment_gamecard);
			} else if (icon.equals("CHINAUNIONWAP")) {
				holder.image.setImageResource(R.drawable.payment_uppay);
			}
			// Runs after the chain above and is independent of it, so "czk" and "yxk" set their
			// card and game-card images here.
			if (order.getIcon().equals("czk")) {
				holder.image.setImageResource(R.drawable.payment_cardpay);
			} else if (order.getIcon().equals("yxk")) {
				holder.image.setImageResource(R.drawable.payment_gamecard);
			}
		}
	}

	/**
	 * Caches the four child views of one row; it is stored as the row's tag.
	 */
	public class Holder {
		public ImageView image; // 图片
		public TextView name; // 名称
		public TextView discountText; // 打折提示
		public ImageView imageSelected;
	}
}
