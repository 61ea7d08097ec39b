/*
 * Lists vouchers in two-line rows. The first line is the face value followed by a localized label;
 * the second is the expiry date followed by an expiry label. Rows are recycled through a holder
 * kept as the view's tag. getItem and getItemId return null and 0, so rows are known only by their
 * position in allList.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iqiyi.gamesdk.voucher.Voucher;
import com.mimelin.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**代金券列表适配器*/
public class VoucherAdapter extends BaseAdapter{

	Context context;
	/**
	 * The constructor replaces this initial list with the caller's list. A null list gives zero
	 * rows.
	 */
	List<Voucher> allList = new ArrayList<Voucher>();
	private LayoutInflater inflater;
	
	public VoucherAdapter(Context context,List<Voucher> list){
		this.context = context;
		this.allList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allList == null ? 0 : allList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final VoucherViewHolder holder;
		try {
			// Any failure, such as an expiry time shorter than ten characters, is logged and the
			// row keeps its previous text.
			Voucher voucher = allList.get(position);
			// A row is inflated only when there is nothing to recycle. Otherwise its two text
			// views come back from the tag.
			if (convertView == null) {
				holder = new VoucherViewHolder();
				convertView = inflater.inflate(R.layout.sliderbar_voucher_item, null);

				holder.titleText = (TextView) convertView.findViewById(R.id.voucher_title);
				holder.contentText = (TextView) convertView.findViewById(R.id.voucher_content);

				convertView.setTag(holder);
			} else {
				holder = (VoucherViewHolder) convertView.getTag();
			}
			// The face value is concatenated as it is, so its own string form decides how the
			// amount reads.
			holder.titleText.setText(voucher.getFaceValue()+context.getResources().getString(R.string.slidebar_yuan_vouchers));
			// The expiry date (the first ten characters of the time) is shown, followed by the expiry label.
			holder.contentText.setText(voucher.getExpireAt().substring(0, 10) + context.getResources().getString(R.string.slidebar_vouchersp_expire));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class VoucherViewHolder {
		private TextView titleText;
		private TextView contentText;
	}
}
