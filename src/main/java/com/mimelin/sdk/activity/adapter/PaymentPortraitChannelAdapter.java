/*
 * Shows a list of payment channels built from Category items, each row with a logo, a name, an
 * optional discount label and a check box. The list comes from the constructor or setDataSource.
 * setSelectIndex moves the check to a new row and makes the list redraw. For each row, getView
 * reads the channel code to choose a logo in setBackground. It also reads the shared
 * PaymentChannelManager flag to decide whether the discount label is shown.
 */
package com.mimelin.sdk.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.core.order.Category;
import com.mimelin.sdk.R;
import com.mimelin.sdk.payment.PaymentChannelManager;

import java.util.List;

/**
 * 支付渠道列表适配器
 * 
 */
public class PaymentPortraitChannelAdapter extends BaseAdapter implements View.OnClickListener {

	public class Holder {
		public ImageView image;
		public TextView name;
		public CheckBox mark;
		public TextView discount;
	}

	private LayoutInflater	inflater;
	/**
	 * Each Category item supplies the name getUrl(), the rate getRatio() and the channel code
	 * getIcon() used in getView.
	 */
	private List<Category>	list;
	/**
	 * Starts at 0, so the first row is checked until setSelectIndex is called.
	 */
	private int selectIndex = 0;
	public PaymentPortraitChannelAdapter(Context context, List<Category> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setDataSource(List<Category> list) {
		this.list = list;
	}
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
		// Invalidating makes the list rebuild its rows, so the check moves to the new position.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Category getItem(int position) {
		// A position at or past the end yields null.
		return list != null && list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.mimelin_qudao_listview_portrait, null);
			Holder holder = new Holder();
			holder.image = (ImageView) v.findViewById(R.id.mimelin_qudao_logo_portrait);
			holder.name = (TextView) v.findViewById(R.id.mimelin_qudao_name_portrait);
			holder.discount = (TextView) v.findViewById(R.id.mimelin_qudao_discount_portrait);
			holder.mark = (CheckBox) v.findViewById(R.id.mimelin_qudao_mark_portrait);
			v.setTag(holder);
		}
		// Works for both new and recycled rows, because the holder was stored in the tag when the
		// row was inflated.
		Holder holder = (Holder) v.getTag();
		Category channel = getItem(position);
		setBackground(channel, holder);
		// The visible name is the item's getUrl() value.
		holder.name.setText(channel.getUrl());
		// The discount label is shown only when PaymentChannelManager.getInstance().isEnabled()
		// holds and the channel rate is below 1.0.
		// For example, a rate of 0.9 shows the label and a rate of 1.0 hides it.
		if (PaymentChannelManager.getInstance().isEnabled() && channel.getRatio() < 1.0) {
			holder.discount.setVisibility(View.VISIBLE);
		} else {
			holder.discount.setVisibility(View.GONE);
		}
		// The box is set in both branches, so a recycled row does not keep a stale check.
		if (position == selectIndex) {
			holder.mark.setChecked(true);
		} else {
			holder.mark.setChecked(false);
		}
		return v;
	}

	// 设置对应的背景图片
	private void setBackground(Category channel, Holder holder) {
		// A null code skips all logo mapping, and the ImageView keeps whatever it showed before.
		String cc = channel.getIcon();
		if (cc != null) {
			// Codes are matched exactly and case-sensitively. A code that matches no branch leaves
			// the image unchanged.
			if (cc.equals("ALIPAYSECURE")) {
				holder.image.setImageResource(R.drawable.payment_alipay);
			} else if (cc.equals("ALIPAYWAP")) {
				holder.image.setImageResource(R.drawable.payment_alipay_wap);
			} else if (cc.equals("UPMP") || cc.equals("BYPAY")) {
				holder.image.setImageResource(R.drawable.payment_bankpay);
			} else if (cc.equals("MO9")) {
				holder.image.setImageResource(R.drawable.payment_mo9);
			} else if (cc.equals("TENPAYWAP")) {
				holder.image.setImageResource(R.drawable.payment_cft);
			} else if (cc.equals(com.mimelin.sdk.utils.config.PaymentManager.LIANTONG_CARD) || cc.equals(com.mimelin.sdk.utils.config.PaymentManager.YIDONG_CARD)) {
				holder.image.setImageResource(R.drawable.payment_cardpay);
			} else if (cc.equals("NOW_WECHAT_SDK")) {
				holder.image.setImageResource(R.drawable.payment_wechatpay);
			} else if (cc.equals("WECHATH5")) {
				holder.image.setImageResource(R.drawable.payment_wechatpay);
			} else if (cc.equals(com.mimelin.sdk.utils.config.PaymentManager.JUN_GAMECARD) || cc.equals(com.mimelin.sdk.utils.config.PaymentManager.SHENGDA_GAMECARD)) {
				holder.image.setImageResource(R.drawable.payment_gamecard);
			} else if (cc.equals("CHINAUNIONWAP")) {
				holder.image.setImageResource(R.drawable.payment_uppay);
			}
			// This check runs after the chain above whatever that chain chose, so for "czk" or
			// "yxk" the logo set here is the one shown.
			if (channel.getIcon().equals("czk")) {
				holder.image.setImageResource(R.drawable.payment_cardpay);
			} else if (channel.getIcon().equals("yxk")) {
				holder.image.setImageResource(R.drawable.payment_gamecard);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
