/*
 * Shows a grid of amount strings, each followed by a unit string resource, with one cell
 * highlighted. Callers give the list through setDataSource and mark a tapped cell with
 * setSelectItem, which redraws the grid. Each getView call then restyles its cell depending on
 * whether it is the selected one. selectIndex starts at -1, so no cell is highlighted before the
 * first selection.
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
 * 梯度列表适配器
 * 
 */
public class PaymentMoneyAdapter extends BaseAdapter {

	private List<String> moneyList;
	private LayoutInflater inflater;
	// 当前选中的位置
	private int selectIndex = -1;

	private Context context;

	public PaymentMoneyAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDataSource(List<String> moneyList) {
		// No redraw is requested here, so a list set while the grid is showing appears only after
		// the next notify or setSelectItem call.
		this.moneyList = moneyList;
	}

	public List<String> getDataSource() {
		return moneyList;
	}

	/**
	 * 当点击一项时，设置这一项对应的位置
	 * 
	 * @param position
	 *            当前点击的位置
	 */
	public void setSelectItem(int position) {
		selectIndex = position;
		// Redrawing reruns getView for the visible cells, so the old cell loses its highlight and
		// the new one gains it.
		notifyDataSetChanged();
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return moneyList != null ? moneyList.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return moneyList != null && position < moneyList.size() ? moneyList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A holder is built only for a freshly inflated cell, and the view's tag carries it
			// for reuse.
			GridHolder holder = new GridHolder();
			view = inflater.inflate(R.layout.mimelin_money_grid, parent, false);
			holder.moneyText = (TextView) view.findViewById(R.id.mimelin_payment_money);
			view.setTag(holder);
		}
		// 获取当前的对象内容
		String entity = getItem(position);
		GridHolder holder = (GridHolder) view.getTag();
		// For example, the item "30" shows as "30" followed by the unit string.
		holder.moneyText.setText(entity + context.getResources().getString(R.string.game_payment_yuan));
		// Both branches set the background and the text color, so a recycled cell never keeps a
		// previous cell's highlight.
		if (position == selectIndex) {
			holder.moneyText.setBackgroundResource(R.drawable.game_payment_custom_button_selected_bg);
			holder.moneyText.setTextColor(context.getResources().getColorStateList(R.color.text_color_white));
		} else {
			holder.moneyText.setBackgroundResource(R.drawable.game_payment_custom_button_bg);
			holder.moneyText.setTextColor(context.getResources().getColorStateList(R.color.payment_button_green));
		}
		return view;
	}

	public class GridHolder {
		TextView moneyText;
	}
}
