/*
 * Grid adapter for a list of amount strings with one highlighted cell. setDataSource supplies the
 * list and setSelectItem moves the highlight and invalidates the grid. getView appends the
 * currency unit string to each amount and picks background and text colour by whether the position
 * is the selected one.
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

public class MoneyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<String> moneyList;
	/**
	 * Index 0 starts selected, even before any data is set.
	 */
	private int selectIndex = 0;

	public MoneyAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list reference without notifying the adapter, so the grid shows the new list
	 * only after the next refresh.
	 */
	public void setDataSource(List<String> appTypeList) {
		moneyList = appTypeList;
	}
	
	public List<String> getDataSource() {
		return moneyList;
	}
	
	public void setSelectItem(int position) {
        selectIndex = position;
        // Invalidating makes every visible cell rebind, so both the old and the new selection
        // repaint.
        notifyDataSetInvalidated();
    }
	
	public int getSelectIndex() {
		return selectIndex;
	}
 
	@Override
	public int getCount() {
		return moneyList != null ? moneyList.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// Returns null when there is no list or the position is past its end.
		return moneyList != null && position < moneyList.size() ? moneyList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = inflater.inflate(R.layout.mimelin_money_grid , null);
			holder.moneyText = (TextView) convertView.findViewById(R.id.mimelin_payment_money);
			convertView.setTag(holder);
		}
		
		// e.g. item "30" yields "30" followed by the unit string.
		String m = getItem(position) + context.getResources().getString(R.string.mimelin_order_money_unit);
		// The tag is read after the inflate branch, so fresh and recycled cells take the same
		// path.
		holder = (GridHolder) convertView.getTag();
		holder.moneyText.setText(m);
		
		if(position == selectIndex) {
			convertView.setBackgroundResource(R.drawable.new_mimelin_login_login_btn);
			holder.moneyText.setTextColor(context.getResources().getColorStateList(R.color.mimelin_white));
		} else {
			convertView.setBackgroundResource(R.drawable.mimelin_payment_info);
			holder.moneyText.setTextColor(context.getResources().getColorStateList(R.color.mimelin_gray));
		}
		
		return convertView;
	}

	public class GridHolder {
		TextView moneyText;
	}

}
