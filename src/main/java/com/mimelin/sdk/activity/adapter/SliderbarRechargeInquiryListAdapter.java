/*
 * Backs the recharge-record list. parseSeverData turns the server's JSON array into ItemDataBean
 * rows, setDataList replaces the rows and addDataList appends a page, and each call then refreshes
 * the list. getView binds one bean into a row that may have been recycled. Its child views are
 * kept in an ItemViewHolder stored as the row's tag.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 充值查询 */
public class SliderbarRechargeInquiryListAdapter  extends BaseAdapter{
	
	/** 列表项 数据结构 */
	public static class ItemDataBean {
		/**
		 * All four fields hold strings as parseSeverData read them, except date, which is cut to
		 * its first ten characters there.
		 */
		public String date;
		public String gameName;
		public String dingdan;
		public String moneyNum;
	}
	private LayoutInflater inflater;
	private ArrayList<ItemDataBean> dataAry;
	private Context context;

	public SliderbarRechargeInquiryListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** 设置列表数据 */
	public void setDataList(ArrayList<ItemDataBean> ary) {
		// The adapter keeps a reference to the caller's list rather than a copy, so later changes
		// to that list show up after the next refresh.
		this.dataAry = ary;
		this.notifyDataSetChanged();
	}
	
	/** 向列表中添加数据 */
	public void addDataList(ArrayList<ItemDataBean> ary) {
		// Before any list is set, the first page becomes the backing list itself. Later pages are
		// appended into that same caller-owned list.
		if (dataAry == null) {
			dataAry = ary;
		} else {
			dataAry.addAll(ary);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list set, the adapter reports zero rows, so getView is not asked for any
		// position.
		return dataAry == null ? 0 : dataAry.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataAry == null ? null : 0;
	}

	@Override
	public long getItemId(int arg0) {
		return dataAry == null ? null : 0;
	}

	private static class ItemViewHolder {
		public TextView dateText;
		public TextView gameNameText;
		public TextView orderIdText;
		public TextView moneyText;
	}
	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		View view;
		ItemViewHolder vh;
		// A row is inflated only when there is no view to recycle. Reused rows get their four text
		// views back from the tag instead of four findViewById lookups.
		if (convertview == null) {
			view = inflater.inflate(R.layout.sliderbar_mimelin_rechargeinquiry_item, null);
			vh = new ItemViewHolder();
			vh.dateText = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf1);
			vh.gameNameText = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf2);
			vh.orderIdText = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf3);
			vh.moneyText = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf4);
			view.setTag(vh);
		} else {
			view = convertview;
			vh = (ItemViewHolder) view.getTag();
		}
		
		// An exception while binding is printed and the row is returned as it is. A recycled row
		// can then still show the previous record's text.
		try {
			ItemDataBean data = dataAry.get(position);
			
			if (data == null) {
				return view;
			}
			// Empty fields are set to "" explicitly, because a recycled row may still hold another
			// record's text.
			if (!StringUtils2.isEmpty(data.date)) {
				vh.dateText.setText(data.date);
			} else {
				vh.dateText.setText("");
			}
			if (!StringUtils2.isEmpty(data.gameName)) {
				vh.gameNameText.setText(data.gameName);
			} else {
				vh.gameNameText.setText("");
			}
			if (!StringUtils2.isEmpty(data.dingdan)) {
				// The order id is shown after a localized label from the string resources.
				vh.orderIdText.setText(context.getResources().getString(R.string.sliderbar_recharge_inquuiry_str5) + data.dingdan);
			} else {
				vh.orderIdText.setText("");
			}
			// Whole amounts are shown as given, e.g. "30" becomes "¥30"; others are rounded to two
			// places with half-up mode, e.g. "12.345" becomes "¥12.35". A non-numeric string
			// throws here and leaves the old amount.
			if (StringUtils2.isEmpty(data.moneyNum)) {
				vh.moneyText.setText("");
			} else if(StringUtils2.isInteger(data.moneyNum)){
				vh.moneyText.setText("¥" + data.moneyNum);
			}else {
				BigDecimal amount = new BigDecimal(data.moneyNum);
				BigDecimal roundedAmount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
				vh.moneyText.setText("¥" + roundedAmount);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Each entry needs the keys PAY_DATE, NAME, ORDER_ID and ORDER_MONEY_RMB, and a PAY_DATE of at
	 * least ten characters. Any entry that is not an object, lacks a key or has a shorter date
	 * throws and is skipped without notice. For example, a three-entry array with one such entry
	 * yields two beans, and an empty array yields an empty list.
	 */
	public static ArrayList<ItemDataBean> parseSeverData(JSONArray ary){
		ArrayList<ItemDataBean> list = new ArrayList<ItemDataBean>();
		
		int pageSize = ary.length();
		for (int i = 0 ; i < pageSize ; ++i) {
			try {
				ItemDataBean bean = new ItemDataBean();
				JSONObject obj = ary.getJSONObject(i);
				bean.date = obj.getString("PAY_DATE");
				// Only the first ten characters of PAY_DATE are kept for display.
				bean.date = bean.date.substring(0, 10);
				bean.gameName = obj.getString("NAME");
				bean.dingdan = obj.getString("ORDER_ID");
				bean.moneyNum = obj.getString("ORDER_MONEY_RMB");
				list.add(bean);
			} catch (Exception e) {
			}
		}
		return list;
	}
	
	

}
