/*
 * Switches between three month tabs: the current month, the previous month and the month before
 * that. The layout holds three containers, item_1 to item_3. Each tab click puts a new
 * SlidebarRechargeInquiryItemFragment into that tab's own container through the child fragment
 * manager and brings the container to the front. It then tells SlidebarRechargeInquiryPresenter
 * which tab is selected through checkTabMonth. The presenter is given the tab labels and the
 * activity through the getters at the end.
 */
package com.branefen.tw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.branefen.tw.presenter.ISlidebarView;
import com.branefen.tw.presenter.SlidebarRechargeInquiryPresenter;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.R;

public class SlidebarRechargeInquiryFragment extends BaseFragment implements  View.OnClickListener ,LoadingView.LoadingPagerListener ,ISlidebarView.ISlidebarRechargeInquiryView {

	View v;
	/**
	 * Tab indexes for checkTabMonth start at zero, while the "selMonth" argument for the same tab
	 * starts at one. tabCurMonth 0 pairs with "1" in item_1, tabPreMonth 1 with "2" in item_2, and
	 * tabPrePreMonth 2 with "3" in item_3.
	 */
	private final int tabCurMonth = 0;
	private final int tabPreMonth = 1;
	private final int tabPrePreMonth = 2;
	
	private SlidebarRechargeInquiryPresenter rechargeInquiryPresenter ;
	private TextView thisMonthTF;
	private TextView preMonthTF;
	private TextView prepreMonthTF;
	private ImageView back;
	FragmentManager fm;
	SlidebarRechargeInquiryItemFragment item_1,item_2,item_3;
	public SlidebarRechargeInquiryFragment() {
		super();
		// The presenter is created in the constructor with this, before any view exists, so the
		// label getters it relies on return null until onActivityCreated binds them.
		rechargeInquiryPresenter = new SlidebarRechargeInquiryPresenter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.sliderbar_mimelin_fragment_recharge_inquiry_body, container, false);
		return v;
	}

	/**
	 * 当Activity之前创建View的工作完成后，会触发此方法
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		back = (ImageView) v.findViewById(R.id.user_center_back);
		back.setOnClickListener(this);
		thisMonthTF = (TextView) v.findViewById(R.id.sliderbar_this_month);
		preMonthTF = (TextView) v.findViewById(R.id.sliderbar_pre_month);
		prepreMonthTF = (TextView) v.findViewById(R.id.sliderbar_prepre_month);
		thisMonthTF.setOnClickListener(this);
		preMonthTF.setOnClickListener(this);
		prepreMonthTF.setOnClickListener(this);
		
		item_1 = new SlidebarRechargeInquiryItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString("selMonth", "1");
		item_1.setArguments(bundle);
		// The current-month container is raised so it covers the other two; no item fragment has
		// been placed in those until their tab is clicked.
		v.findViewById(R.id.item_1).bringToFront();
		
		// The child fragment manager keeps the item fragments nested under this fragment rather
		// than in the activity's manager.
		fm = this.getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.item_1, item_1);
		transaction.commit();
		
		rechargeInquiryPresenter.checkTabMonth(tabCurMonth);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view == back) {
			getActivity().finish();
			Bundle bundle = new Bundle();
			// "3" is KEY_ACCOUNT in SlidebarHomeFragment, whose onActivityCreated parses it and
			// embeds the user center. The current activity is finished first.
			bundle.putString("index","3");
			MimeLinPagerSkipController.startSubFragment(getActivity(),
					new SlidebarHomeFragment(), bundle);
		} else if (view == thisMonthTF) {
			
			// Every click builds a new item fragment and replaces the one already in that
			// container, so a tab's content is recreated on each click rather than kept.
			item_1=new SlidebarRechargeInquiryItemFragment();
			Bundle bundle = new Bundle();
			bundle.putString("selMonth", "1");
			item_1.setArguments(bundle);
			FragmentTransaction transaction= fm.beginTransaction();
			transaction.replace(R.id.item_1, item_1);
			transaction.commit();
			v.findViewById(R.id.item_1).bringToFront();
			
			rechargeInquiryPresenter.checkTabMonth(tabCurMonth);
		} else if (view == preMonthTF) {
			
			item_2=new SlidebarRechargeInquiryItemFragment();
			Bundle bundle = new Bundle();
			bundle.putString("selMonth", "2");
			item_2.setArguments(bundle);
			FragmentTransaction transaction= fm.beginTransaction();
			transaction.replace(R.id.item_2, item_2);
			transaction.commit();
			v.findViewById(R.id.item_2).bringToFront();
			
			rechargeInquiryPresenter.checkTabMonth(tabPreMonth);
		} else if (view == prepreMonthTF) {
			
			item_3=new SlidebarRechargeInquiryItemFragment();
			Bundle bundle = new Bundle();
			bundle.putString("selMonth", "3");
			item_3.setArguments(bundle);
			FragmentTransaction transaction= fm.beginTransaction();
			transaction.replace(R.id.item_3, item_3);
			transaction.commit();
			v.findViewById(R.id.item_3).bringToFront();
			rechargeInquiryPresenter.checkTabMonth(tabPrePreMonth);
		}
	}

	@Override
	public void reload() {
	}

	@Override
	public Activity getRechargeInquiryContext() {
		return this.getActivity();
	}

	@Override
	public TextView getPrepreMonthTF() {
		return prepreMonthTF;
	}

	@Override
	public TextView getThisMonthTF() {
		return thisMonthTF;
	}

	@Override
	public TextView getPreMonthTF() {
		return preMonthTF;	
	}

}
