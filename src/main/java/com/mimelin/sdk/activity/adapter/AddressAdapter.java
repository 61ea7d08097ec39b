/*
 * Backs a list of postal addresses, one row per AddressInfo, showing name, phone, joined address,
 * postcode and a default marker. Each row offers three actions. Toggle default calls
 * updateAddress, which sends the change through UserInfo under a blocking progress dialog, then
 * rewrites the default flags in AddressEditPresenter.addressList on success. Edit records the row
 * index in a static fragment field and switches the slidebar to the address page. Delete stores
 * the address id statically and starts PPSUserActivity.
 */
package com.mimelin.sdk.activity.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.fragment.MimeLinSliderAddressFragment;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.data.AddressInfo;
import com.mimelin.sdk.presenter.AddressEditPresenter;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.common.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, which may be null; getCount then reports 0.
	 */
	List<AddressInfo> mInfoList = new ArrayList<AddressInfo>();
	Context mContext;

	LayoutInflater inflater;

	public AddressAdapter(List<AddressInfo> list, Context context) {
		mInfoList = list;
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mInfoList != null ? mInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mInfoList != null ? mInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Default-flag values: "2" marks the default address and "1" marks any other address.
	 */
	public static final String IS_DEFAULT = "2";
	public static final String IS_NOT_DEFAULT = "1";
	/**
	 * Shared across rows and reassigned by every getView call, so it refers to the most recently
	 * bound row, not to a particular position.
	 */
	ViewHolder viewHolder = null;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
			if (convertView == null) {
				view = inflater.inflate(R.layout.address_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) view.findViewById(R.id.address_name);
				viewHolder.phone = (TextView) view.findViewById(R.id.address_phone);
				viewHolder.address = (TextView) view.findViewById(R.id.address_detail);
				viewHolder.postcode = (TextView) view.findViewById(R.id.address_post_code);
				viewHolder.seletetxt = (TextView) view.findViewById(R.id.address_default_txt);
				viewHolder.selectIcon = (ImageView) view.findViewById(R.id.address_icon);
				viewHolder.seleteLayout = (LinearLayout) view.findViewById(R.id.address_default);
				viewHolder.editLayout = (LinearLayout) view.findViewById(R.id.address_item_edit);
				viewHolder.deleteLayout = (LinearLayout) view.findViewById(R.id.address_item_delete);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// An empty list or an out-of-range position leaves the recycled view showing its
			// previous content.
			if (mInfoList != null && mInfoList.size() != 0) {
				if (position < mInfoList.size()) {
					final AddressInfo addressInfo = mInfoList.get(position);
					if (addressInfo != null) {
						viewHolder.name.setText(addressInfo.getName());
						viewHolder.phone.setText(addressInfo.getPhone());
								viewHolder.address.setText(addressInfo.getProvince() + " " + addressInfo.getCity() + " "
										+ addressInfo.getArea() + " " + addressInfo.getDetail());
								// A null postcode leaves whatever text a recycled view already
								// had.
								if (addressInfo.getPostcode() != null) {
									viewHolder.postcode.setText(addressInfo.getPostcode());
								}
								// The marker is read from AddressEditPresenter.addressList at the
								// same index, not from mInfoList, so both lists must be
								// index-aligned. A flag of "2" shows "设为默认" with the selected
								// icon; any other value, or null, shows "默认地址" with the unselected
								// icon.
								if (AddressEditPresenter.addressList != null
										&& AddressEditPresenter.addressList.get(position) != null
										&& AddressEditPresenter.addressList.get(position).getDefaultFlag() != null
										&& AddressEditPresenter.addressList.get(position).getDefaultFlag().equalsIgnoreCase(IS_DEFAULT)) {
									viewHolder.seletetxt.setText("设为默认");
									viewHolder.selectIcon.setImageResource(R.drawable.address_select);
								} else {
									viewHolder.seletetxt.setText("默认地址");
									viewHolder.selectIcon.setImageResource(R.drawable.address_no_select);
								}
						viewHolder.seleteLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try{
									// A flag of "1" requests "2"; anything else, including null,
									// requests "1".
									if (AddressEditPresenter.addressList != null
											&& AddressEditPresenter.addressList.get(position) != null
											&& AddressEditPresenter.addressList.get(position).getDefaultFlag() != null
											&& AddressEditPresenter.addressList.get(position).getDefaultFlag().equalsIgnoreCase(IS_NOT_DEFAULT)) {
										//设置为默认
										updateAddress(addressInfo, IS_DEFAULT,viewHolder.seletetxt, viewHolder.selectIcon,position);
									} else {
										//设置为不是默认
										updateAddress(addressInfo, IS_NOT_DEFAULT,viewHolder.seletetxt, viewHolder.selectIcon,position);
									}
								}catch(Exception e){
									// Exceptions such as an out-of-range index into addressList
									// are logged, and the click then does nothing.
									GameLog.log_e(e.toString());
								}
							}
						});
						viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!CommonUtils2.isFastClick()) {
									// The fragment reads the row to edit from this static index;
									// isFastClick drops repeated taps.
									MimeLinSliderAddressFragment.selectedIndex = position;
									SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_ADDRESS_ADD, null);
								}
								
							}
						});
						
						viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The id reaches the delete flow through a static field, not
								// through the intent extras.
								MimeLinSliderAddressFragment.addressId = addressInfo.getId();
								onDeleteClick();
							}
						});
					}
				}
			}
		
		return view;
	}

	/**
	 * The dialog cannot be cancelled, so the user waits for the server callback; it is dismissed
	 * on both success and error.
	 */
	public void updateAddress(AddressInfo addressInfo, final String isDefaul,final TextView seletetxt,final ImageView selectIcon,final int position) {
		final ProgressDialog progressDialog = new ProgressDialog(mContext, R.style.WhiteBGDialogTheme);
		if (progressDialog != null) {
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getResources().getString(R.string.slidebar_user_center_address_pls_wait));
			progressDialog.show();
		}
		UserInfo.getInstance().updateAddress(mContext, addressInfo.getId(), addressInfo.getName(), addressInfo.getPhone(),
				addressInfo.getProvince(), addressInfo.getCity(), addressInfo.getArea(), addressInfo.getDetail(), addressInfo.getPostcode(), isDefaul,
				new Listener<Boolean>() {
					@Override
					public void onSuccess(Boolean t) {
						DialogUtils.dismissDialog(progressDialog);
						// Setting a new default clears every other entry to "1", so addressList
						// keeps at most one default after a success. notifyDataSetChanged then
						// redraws every row from the updated flags.
						if(isDefaul.equalsIgnoreCase(IS_DEFAULT)){
							seletetxt.setText("设为默认");
							selectIcon.setImageResource(R.drawable.address_select);
							AddressEditPresenter.addressList.get(position).setDefaultFlag(IS_DEFAULT);
							for(int i = 0; i < AddressEditPresenter.addressList.size(); i++){
								if(position != i){
									AddressEditPresenter.addressList.get(i).setDefaultFlag(IS_NOT_DEFAULT);
								}
							}
						}else{
							AddressEditPresenter.addressList.get(position).setDefaultFlag(IS_NOT_DEFAULT);
							viewHolder.seletetxt.setText("默认地址");
							viewHolder.selectIcon.setImageResource(R.drawable.address_no_select);
						}
						notifyDataSetChanged();
					}

					@Override
					public void onError(String error) {
						// On error no flag changes, so the row keeps its previous marker.
						DialogUtils.dismissDialog(progressDialog);
					}
				});
	}

	/**
	 * The explicit component targets package "com.mimelin.sdk"; type DELETE_USER_ADDRESS selects
	 * the delete screen in PPSUserActivity.
	 */
	public void onDeleteClick() {
		if (!CommonUtils2.isFastClick()) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.mimelin.sdk", PPSUserActivity.class.getName()));
			Bundle bundle = new Bundle();
			bundle.putInt("type", PPSUserActivity.DELETE_USER_ADDRESS);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView address;
		public TextView postcode;
		public TextView seletetxt;
		public ImageView selectIcon;
		public LinearLayout seleteLayout;
		public LinearLayout editLayout;
		public LinearLayout deleteLayout;
	}
}
