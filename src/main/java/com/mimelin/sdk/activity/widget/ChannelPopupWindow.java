package com.mimelin.sdk.activity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.iqiyi.gamesdk.f.c.a_2;
import com.iqiyi.gamesdk.f.c.b_2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.PaymentPortraitChannelAdapter;
import com.mimelin.sdk.utils.b.e;

import java.util.ArrayList;
import java.util.List;

public class ChannelPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	private View view;
	private ListView mListView;
	private PaymentPortraitChannelAdapter mChannelAdapter;
	private List<a_2> mChannelList;
	private a_2 mPayChannel;
	private int money;
	private Context context;
	private PaymentChannelChosenListener listener;
	private List<a_2> putList;
	
	public void setOnChooseChannelListener(PaymentChannelChosenListener listener){
		this.listener = listener;
	}
	
	/**
	 * The view is inflated with a null parent, so its root layout params are dropped; the popup
	 * sets its size with setWidth and setHeight instead.
	 */
	@SuppressLint("InflateParams")
	public ChannelPopupWindow(Context context,int width, int height,b_2 mChannelInfo,int money,List<a_2> mPutChannelList) {
		this.context = context;
		this.money = money;
		this.putList = mPutChannelList;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.new_payment_choose_channel, null);
		setContentView(view);
		Animation animation = new AlphaAnimation(0.5f, 1.0f);
    	animation.setDuration(500);
    	view.startAnimation(animation);
		setWidth(width);
		setHeight(height);
		// Being focusable and touchable outside lets a touch outside the popup or Back close it; a
		// tap on the root view also closes it.
		setFocusable(true);
		// The value has a zero alpha byte, so this is a fully transparent background. The popup
		// needs a background drawable for outside touches to dismiss it.
		ColorDrawable drawable = new ColorDrawable(0x000000);
		setBackgroundDrawable(drawable);
		setOutsideTouchable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		update();
		mListView = (ListView) view.findViewById(R.id.new_payment__channel_listview);
		mListView.setOnItemClickListener(this);
		mChannelList = new ArrayList<a_2>();
		mChannelAdapter = new PaymentPortraitChannelAdapter(context, mChannelList);
		showPaymentChannel(mChannelInfo);
		mListView.setAdapter(mChannelAdapter);
		
		 Animation animErro = AnimationUtils.loadAnimation(context, R.anim.dialog_enter);
		 view.startAnimation(animErro);
	}
	

	private void showPaymentChannel(b_2 mChannelInfo) {
		mChannelList.clear();
		e.g = mChannelInfo.d();
		e.h = mChannelInfo.e();
		e.i = mChannelInfo.f();
		// "czk" and "yxk" channels keep only the sub-channels for which c(money) holds. With money
		// 0 all are kept, with negative money none. A group left empty is dropped.
		for (a_2 pay_item : mChannelInfo.g()) {
			if ("czk".equals(pay_item.d()) || "yxk".equals(pay_item.d())) {
				List<a_2> addChannelList = new ArrayList<a_2>();
				for (a_2 subPayChannel : pay_item.l()) {
					if (money > 0) {
						if (subPayChannel.c(money)) {
							addChannelList.add(subPayChannel);
						}
					} else if (money == 0) {
						addChannelList.add(subPayChannel);
					}
				}

				if (addChannelList.size() > 0) {
					// This replaces the sub-channel list on the passed-in object, so the caller's
					// b_2 data is changed.
					pay_item.a(addChannelList);
					mChannelList.add(pay_item);
				}
			} else {
				mChannelList.add(pay_item);
			}
		}
		if (mChannelList.size() > 0) {
			// When putList is given it replaces the filtered list for both display and click
			// lookup. The filtered list still decides whether anything is shown at all.
			if(putList!=null){
				mChannelAdapter.setDataSource(putList);
			}else{
				mChannelAdapter.setDataSource(mChannelList);
			}
			mChannelAdapter.notifyDataSetChanged();
			if(putList!=null){
				// An empty putList throws here, since only mChannelList was checked for size.
				mPayChannel = putList.get(0);
			}else{
				mPayChannel = mChannelList.get(0);
			}
			// The first channel is marked through b(true) and passed to a_2.b only when m() is
			// false, so a repeat showing doesn't report it again.
			if (!mPayChannel.m()) {
				mPayChannel.b(true);
				com.iqiyi.gamesdk.h.a_2.a(context).b(context,mPayChannel.d());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		a_2 tChannel;
		if(putList!=null){
			tChannel = putList.get(position);
		}else{
			tChannel = mChannelList.get(position);
		}
		if(listener!=null){
			listener.onPaymentChannelChosen(tChannel);
			// The channel is passed to a_2.b only when a listener is set. The popup closes either
			// way.
			com.iqiyi.gamesdk.h.a_2.a(context).b(context,tChannel.d());
		}
		this.dismiss();
	}
	
	public interface PaymentChannelChosenListener{
		void onPaymentChannelChosen(a_2 channel);
	}
}
