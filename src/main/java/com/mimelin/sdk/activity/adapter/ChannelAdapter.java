/*
 * Shows payment channel categories as a list where the row at selectIndex is highlighted. Each row
 * shows the category's getUrl text. The selected row gets the highlight drawable and white text;
 * every other row gets a transparent background and gray text.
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

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private List<Category> list;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectIndex is called.
	 */
	private int selectIndex = 0;

	private LayoutInflater inflater;

	public ChannelAdapter(Context context, List<Category> dataSource) {
		this.context = context;
		this.list = dataSource;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDataSource(List<Category> list) {
		// Does not notify the list, so the new data appears only after the next notify call, such
		// as the one in setSelectIndex.
		this.list = list;
	}

	public void setSelectIndex(int position) {
		selectIndex = position;
		// notifyDataSetInvalidated makes the list rebuild its rows with the new highlight.
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end of the list instead of throwing.
		return list != null && list.size() > position ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.mimelin_qudao_listview, null);
			Holder holder = new Holder();
			holder.image = (ImageView) v
					.findViewById(R.id.mimelin_qudao_logo);
			holder.name = (TextView) v
					.findViewById(R.id.mimelin_qudao_name);
			v.setTag(holder);
		}
		// For a new view the holder is the one just tagged; for a recycled view it is the tag set
		// when that view was inflated.
		Holder holder = (Holder) v.getTag();
		final Category mChannel = (Category) getItem(position);
		if (holder.image.getVisibility() == View.VISIBLE) {
		}
		holder.name.setText(mChannel.getUrl());

		if (position == selectIndex) {
			v.setBackgroundResource(R.drawable.payment_left_highlight);
			holder.name.setTextColor(context.getResources().getColorStateList(R.color.mimelin_white));
		} else {
			v.setBackgroundResource(android.R.color.transparent);
			holder.name.setTextColor(context.getResources().getColorStateList(R.color.mimelin_gray));
		}

		return v;
	}

	public class Holder {
		public ImageView image;
		public TextView name;
	}
}
