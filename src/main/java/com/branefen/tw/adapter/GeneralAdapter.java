/*
 * Supplies rows for either a region list or an account list from one row layout, with the mode
 * fixed by the type passed to the constructor. Data arrives through the two setters, and getCount,
 * getItem and getView read only the list that matches the mode.
 */
package com.branefen.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.Region;
import com.mimelin.sdk.R;

import java.util.List;

/**
 * One adapter for two lists: AREA rows show a Region's name and code, ACCOUNT rows show a bare
 * account string in the name view.
 */
public class GeneralAdapter extends BaseAdapter{
	
	private Context context;
	private List<Region> areaBeanList;
	private String[] accounts;
	private LayoutInflater layoutInflater;
	/**
	 * AREA (0) reads areaBeanList; any other value is treated as ACCOUNT.
	 */
	private int type;
	
	public static final int AREA = 0;
	public static final int ACCOUNT = 1;
	
	public GeneralAdapter(Context mContext,int type) {
		this.type=type;
		context=mContext;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Both setters only swap the reference and do not call notifyDataSetChanged.
	 */
	public void setAccounts(String[] accounts){
		this.accounts = accounts;
	}
	
	public void setAreaList(List<Region> areaBeanList){
		this.areaBeanList=areaBeanList;
	}
	@Override
	public int getCount() {
		if (type==AREA) {
			return areaBeanList==null?0:areaBeanList.size();
		}else {
			return accounts==null?0:accounts.length;
		}
	}

	@Override
	public Object getItem(int position) {
		if (type==AREA) {
			// Missing or out-of-range data returns the Integer 0 instead of an element.
			return areaBeanList!=null&&areaBeanList.size()>position?areaBeanList.get(position):0;
		}else {
			return accounts!=null&&accounts.length>position?accounts[position]:0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			// Inflating against the parent without attaching lets the row keep its layout params.
			convertView=layoutInflater.inflate(R.layout.area_code_item, parent,false);
			holder=new ViewHolder();
			holder.areaNameTv=(TextView) convertView.findViewById(R.id.area_code_item_name);
			holder.areaCodeTv=(TextView) convertView.findViewById(R.id.area_code_item_code);
			convertView.setTag(holder);
		}
		// Reading the tag on both paths gives the holder for new and recycled rows alike.
		holder=(ViewHolder) convertView.getTag();
		if (type==AREA) {
			Region areaBean=(Region) getItem(position);
			holder.areaNameTv.setText(areaBean.getAreaName());
			holder.areaCodeTv.setText(areaBean.getAreaCode());
		}else {
			String account=(String) getItem(position);
			// Account mode writes only the name view, so the code view keeps the layout's text.
			holder.areaNameTv.setText(account);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView areaNameTv,areaCodeTv;
	}
}
