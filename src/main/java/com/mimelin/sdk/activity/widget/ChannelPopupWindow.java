/*
 * Shows a popup list of payment channels built from an ApiResponse and hands the tapped channel to
 * a listener. The constructor configures the window, creates the adapter over the empty
 * mChannelList and then calls showPaymentChannel. That method writes the amount limits into static
 * PaymentManager fields, filters the "czk" and "yxk" groups by money, and marks and reports the
 * first row. When putList is given, it replaces the filtered list both as the adapter's rows and
 * for click lookup. ORIGINAL_CHILDREN is static, so every popup instance shares it.
 */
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

import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.ApiResponse;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.PaymentPortraitChannelAdapter;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ChannelPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	private View view;
	private ListView mListView;
	private PaymentPortraitChannelAdapter mChannelAdapter;
	private List<Category> mChannelList;
	private Category mPayChannel;
	private int money;
	private Context context;
	private PaymentChannelChosenListener listener;
	private List<Category> putList;
	/**
	 * Keeps each group's children as first seen, before setChildren narrows them. A later popup
	 * with a different amount then filters from the full set. Weak keys let an entry go once its
	 * Category is no longer referenced elsewhere.
	 */
	private static final Map<Category, List<Category>> ORIGINAL_CHILDREN = new WeakHashMap<Category, List<Category>>();
	
	public void setOnChooseChannelListener(PaymentChannelChosenListener listener){
		this.listener = listener;
	}
	
	@SuppressLint("InflateParams")
	public ChannelPopupWindow(Context context,int width, int height,ApiResponse mChannelInfo,int money,List<Category> mPutChannelList) {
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
		// Being focusable and outside-touchable with a background drawable set lets a touch
		// outside the window dismiss it.
		setFocusable(true);
		ColorDrawable drawable = new ColorDrawable(0x000000);
		setBackgroundDrawable(drawable);
		setOutsideTouchable(true);
		// A tap on the content view that no child consumes closes the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		update();
		mListView = (ListView) view.findViewById(R.id.new_payment__channel_listview);
		mListView.setOnItemClickListener(this);
		// The adapter must exist before showPaymentChannel runs, because that method calls
		// setDataSource and notifyDataSetChanged on it.
		mChannelList = new ArrayList<Category>();
		mChannelAdapter = new PaymentPortraitChannelAdapter(context, mChannelList);
		showPaymentChannel(mChannelInfo);
		mListView.setAdapter(mChannelAdapter);
		
		 Animation animErro = AnimationUtils.loadAnimation(context, R.anim.dialog_enter);
		 view.startAnimation(animErro);
	}
	

	private void showPaymentChannel(ApiResponse mChannelInfo) {
		mChannelList.clear();
		// These static values are overwritten on every construction, so the latest popup's
		// response wins.
		PaymentManager.PAYMENT_MIN_MONEY = mChannelInfo.getMoneyMin();
		PaymentManager.PAYMENT_MAX_MONEY = mChannelInfo.getMoneyMax();
		PaymentManager.PAYMENT_DEFAULT_MONEY = mChannelInfo.getMoneyDefault();
		// "czk" and "yxk" channels keep only the sub-channels for which containsCategory(money)
		// holds. With money 0 all are kept, with negative money none. A group left empty is
		// dropped.
		for (Category pay_item : mChannelInfo.getItems()) {
			if ("czk".equals(pay_item.getTitle()) || "yxk".equals(pay_item.getTitle())) {
				List<Category> addChannelList = new ArrayList<Category>();
				// Example: a first popup with money 50 caches all three children, and setChildren
				// may then cut them to two. A second popup with money 100 still filters the cached
				// three, not the two.
				List<Category> allChildren = ORIGINAL_CHILDREN.get(pay_item);
				if (allChildren == null) {
					allChildren = new ArrayList<Category>(pay_item.getChildren());
					ORIGINAL_CHILDREN.put(pay_item, allChildren);
				}
				for (Category subPayChannel : allChildren) {
					if (money > 0) {
						if (subPayChannel.containsCategory(money)) {
							addChannelList.add(subPayChannel);
						}
					} else if (money == 0) {
						addChannelList.add(subPayChannel);
					}
				}

				if (addChannelList.size() > 0) {
					// This replaces the sub-channel list on the passed-in object, so the caller's
					// ApiResponse data is changed.
					pay_item.setChildren(addChannelList);
					mChannelList.add(pay_item);
				}
			} else {
				mChannelList.add(pay_item);
			}
		}
		// If every item was dropped, the adapter keeps no rows and mPayChannel stays null.
		if (mChannelList.size() > 0) {
			if(putList!=null){
				mChannelAdapter.setDataSource(putList);
			}else{
				mChannelAdapter.setDataSource(mChannelList);
			}
			mChannelAdapter.notifyDataSetChanged();
			if(putList!=null){
				// Whenever the filtered list has items, putList, if given, needs at least one
				// entry, since get(0) is read here.
				mPayChannel = putList.get(0);
			}else{
				mPayChannel = mChannelList.get(0);
			}
			// The first channel is marked through setSelected(true) and reported as the payment choice only when isSelected() is
			// false, so a repeat showing doesn't report it again.
			if (!mPayChannel.isSelected()) {
				mPayChannel.setSelected(true);
				com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPaymentChoice(context,mPayChannel.getTitle());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter shows, which is putList when it was given
		// and otherwise the filtered mChannelList.
		Category tChannel;
		if(putList!=null){
			tChannel = putList.get(position);
		}else{
			tChannel = mChannelList.get(position);
		}
		if(listener!=null){
			listener.onPaymentChannelChosen(tChannel);
			// The channel is reported as the payment choice only when a listener is set. The popup closes either
			// way.
			com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPaymentChoice(context,tChannel.getTitle());
		}
		this.dismiss();
	}
	
	/**
	 * Receives the Category of the tapped row, before the popup is dismissed.
	 */
	public interface PaymentChannelChosenListener{
		void onPaymentChannelChosen(Category channel);
	}
}
