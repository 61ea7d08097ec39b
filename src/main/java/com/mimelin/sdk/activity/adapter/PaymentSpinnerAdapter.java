/*
 * Fills a drop-down with plain strings, one TextView per row inflated from the spinner item
 * layout. setDataSource stores the list without requesting a redraw. getView reuses recycled rows
 * through the SpinnerHolder kept in each view's tag.
 */
package com.mimelin.sdk.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimelin.sdk.R;

import java.util.List;

/**
 * 下拉列表适配器
 * 
 */
public class PaymentSpinnerAdapter extends BaseAdapter {
	private List<String> dataSource;
	private LayoutInflater inflater;

	public class SpinnerHolder {
		TextView textView;
	}

	public PaymentSpinnerAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDataSource(List<String> dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return dataSource != null ? dataSource.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// A position at or past the end yields null, which the TextView shows as empty text.
		return dataSource != null && position < dataSource.size() ? dataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SpinnerHolder holder;
		if (view == null) {
			holder = new SpinnerHolder();
			view = inflater.inflate(R.layout.mimelin_spinner_item, null);
			holder.textView = (TextView) view.findViewById(R.id.mimelin_spinner_item);
			view.setTag(holder);
		} else {
			// A recycled row already holds its holder in the tag, so no findViewById lookup is
			// repeated.
			holder = (SpinnerHolder) view.getTag();
		}
		String months = getItem(position);
		holder.textView.setText(months);
		return view;
	}

}
