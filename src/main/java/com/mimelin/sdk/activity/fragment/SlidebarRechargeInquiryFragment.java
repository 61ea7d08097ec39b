/*
 * Shows a recharge-record screen with three month tabs, each backed by its own container and its
 * own SlidebarRechargeInquiryItemFragment. onCreateView must run first because onActivityCreated
 * and onClick look up views through rootView. onActivityCreated wires the tabs, shows the current
 * month and sets up the child fragment manager that onClick later reuses. A tab click builds a
 * fresh item fragment with a "selMonth" argument of "1", "2" or "3", swaps it into that month's
 * container, raises the container and passes tab index 0, 1 or 2 to the presenter.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.presenter.RechargeInquiryPresenter;
import com.mimelin.sdk.presenter.RechargeInquiryView;

/**
 * 
 * 充值查询fragment
 * 
 */
public class SlidebarRechargeInquiryFragment extends Fragment implements View.OnClickListener ,LoadingView.LoadingPagerListener ,RechargeInquiryView {
	/**
	 * Inflated root view, read by onActivityCreated and onClick to find the tabs and the three
	 * stacked containers.
	 */
	View rootView;
	//当前月视图
	private TextView thisMonthTF;
	/**
	 * Tab indexes passed to the presenter's setMonthTabState: 0 for this month, 1 for last month, 2
	 * for the month before.
	 */
	private final int tabCurMonth = 0;
	//上月视图
	private TextView preMonthTF;
	private final int tabPreMonth = 1;
	//上上月
	private TextView prepreMonthTF;
	private final int tabPrePreMonth = 2;
	
	/**
	 * One item fragment slot per month container; every tab click overwrites the slot with a new
	 * instance instead of reusing the old one.
	 */
	SlidebarRechargeInquiryItemFragment item_1;
	SlidebarRechargeInquiryItemFragment item_2;
	SlidebarRechargeInquiryItemFragment item_3;
	
	/**
	 * Assigned in onActivityCreated, so onClick depends on that callback having already run.
	 */
	FragmentManager fm;
	private RechargeInquiryPresenter rechargeInquiryPresenter;
	public SlidebarRechargeInquiryFragment(){
		// Built in the constructor with this fragment as its view, so the presenter exists before
		// any lifecycle callback and can read the tab views through the getters below.
		rechargeInquiryPresenter = new RechargeInquiryPresenter(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_recharge_inquiry_body, null);
		return rootView;
	}
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		thisMonthTF =(TextView) rootView.findViewById(R.id.sliderbar_this_month);
		preMonthTF =(TextView) rootView.findViewById(R.id.sliderbar_pre_month);
		prepreMonthTF =(TextView) rootView.findViewById(R.id.sliderbar_prepre_month);
		thisMonthTF.setOnClickListener(this);
		preMonthTF.setOnClickListener(this);
		prepreMonthTF.setOnClickListener(this);
		
		//添加第一张子fragment
		item_1 = new SlidebarRechargeInquiryItemFragment();
		// "1" selects the current month; the item fragment reads this key from its arguments in
		// its own onActivityCreated.
		Bundle args = new Bundle();
		args.putString("selMonth", "1");
		item_1.setArguments(args);
		// The three containers overlap, so raising item_1 puts it in front of the other month
		// lists.
		rootView.findViewById(R.id.item_1).bringToFront();
		// This is the child fragment manager, so the item fragments belong to this fragment.
		fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment is already in item_1 before adding the new one, so the
		// container never holds two lists.
		transaction.replace(R.id.item_1, item_1);
		transaction.commit();

		// Starts on tab 0, the current month, matching the fragment just added.
		rechargeInquiryPresenter.setMonthTabState(tabCurMonth);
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
	public void onClick(View v) {
			// Views are matched by reference against the stored tabs. Each branch follows the same
			// pattern, e.g. tapping preMonthTF gives "selMonth" "2", container item_2 and tab
			// index 1.
			if(v == thisMonthTF){
				item_1 = new SlidebarRechargeInquiryItemFragment();
				Bundle args = new Bundle();
				args.putString("selMonth", "1");
				item_1.setArguments(args);
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.item_1, item_1);
				transaction.commit();
				rootView.findViewById(R.id.item_1).bringToFront();
				rechargeInquiryPresenter.setMonthTabState(tabCurMonth);
			}
			else if(v == preMonthTF ){
				item_2 = new SlidebarRechargeInquiryItemFragment();
				Bundle args = new Bundle();
				args.putString("selMonth", "2");
				item_2.setArguments(args);
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.item_2, item_2);
				transaction.commit();
				rootView.findViewById(R.id.item_2).bringToFront();
				rechargeInquiryPresenter.setMonthTabState(tabPreMonth);
			}
			else if(v == prepreMonthTF ){
				item_3 = new SlidebarRechargeInquiryItemFragment();
				Bundle args = new Bundle();
				args.putString("selMonth", "3");
				item_3.setArguments(args);
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.item_3, item_3);
				transaction.commit();
				rootView.findViewById(R.id.item_3).bringToFront();
				rechargeInquiryPresenter.setMonthTabState(tabPrePreMonth);
			}
	}
	/**
	 * Left empty, so a reload request at this level does nothing; each item fragment reloads its
	 * own list.
	 */
	@Override
	public void reload() {
		
	}
	@Override
	public Activity getRechargeInquiryContext() {
		return getActivity();
	}
	/**
	 * These getters let the presenter reach the tab TextViews when it changes the tab state.
	 */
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
