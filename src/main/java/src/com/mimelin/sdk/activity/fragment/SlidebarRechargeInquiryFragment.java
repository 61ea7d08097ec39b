/*
 * Hosts the recharge-inquiry page with three month tabs. Each tab owns a container: item_1, item_2
 * and item_3. A click creates a new SlidebarRechargeInquiryItemFragment with "selMonth" set to
 * "1", "2" or "3". It replaces that fragment into the tab's container through the child fragment
 * manager and raises the container above the others. It then passes the tab index 0, 1 or 2 to the
 * presenter, which reads the tab TextViews back through the getters. onActivityCreated must run
 * first because it binds the views, sets fm and shows the first tab.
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

public class SlidebarRechargeInquiryFragment extends Fragment implements View.OnClickListener, LoadingView.LoadingPagerListener,RechargeInquiryView
{
	private TextView preMonthTF;
	private TextView thisMonthTF;
	private TextView prepreMonthTF;
	View rootView;
	SlidebarRechargeInquiryItemFragment item_1;
	SlidebarRechargeInquiryItemFragment item_2;
	SlidebarRechargeInquiryItemFragment item_3;
	/**
	 * Assigned once in onActivityCreated and reused by every tab click in onClick.
	 */
	FragmentManager fm ;
	/**充值查询页面月份标识**/
	private final int tabCurMonth = 0;
	private final int tabPreMonth = 1;
	private final int tabPrePreMonth = 2;
	private RechargeInquiryPresenter rechargeInquiryPresenter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so layout_* attributes on the layout's root are not applied.
		rootView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_recharge_inquiry_body, null);
	
		return rootView;
	}
	/**
	 * Public no-argument constructor, which the framework needs to recreate the fragment; the
	 * presenter gets this fragment as its RechargeInquiryView.
	 */
	public SlidebarRechargeInquiryFragment(){
		super();
		rechargeInquiryPresenter = new RechargeInquiryPresenter(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	    // Lookups go through rootView, so onCreateView must already have run.
	    thisMonthTF=(TextView) rootView.findViewById(R.id.sliderbar_this_month);
	    preMonthTF=(TextView) rootView.findViewById(R.id.sliderbar_pre_month);
	    prepreMonthTF=(TextView) rootView.findViewById(R.id.sliderbar_prepre_month);
	    
	    thisMonthTF.setOnClickListener(this);
	    preMonthTF.setOnClickListener(this);
	    prepreMonthTF.setOnClickListener(this);
	    
		item_1 = new SlidebarRechargeInquiryItemFragment();
		Bundle bundle = new Bundle();
		// The item fragment reads this key in its own onActivityCreated, so the key string must
		// match on both sides.
		bundle.putString("selMonth","1");
		item_1.setArguments(bundle);
	    // bringToFront reorders the container to the end of its parent's children, so it is drawn
	    // over the other two.
	    rootView.findViewById(R.id.item_1).bringToFront();
	    // Transactions go through the child fragment manager, so the item fragments belong to this
	    // fragment.
	    fm = getChildFragmentManager();
	    FragmentTransaction transaction=fm.beginTransaction();
		transaction.replace(R.id.item_1,item_1);
        transaction.commit();
       
       
        // Marks tab 0 as selected for the initial state, matching the item_1 fragment just
        // committed.
        rechargeInquiryPresenter.setMonthTabState(tabCurMonth);
	   
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onClick(View v)
	{
		if(v==thisMonthTF){
		
			// Each click builds a new item fragment, and replace discards the old one in that
			// container, so the month's data is loaded again.
			item_1 = new SlidebarRechargeInquiryItemFragment();
			Bundle bundle = new Bundle();
			bundle.putString("selMonth","1");
			item_1.setArguments(bundle);
			FragmentTransaction transaction=fm.beginTransaction();
			transaction.replace(R.id.item_1,item_1);
			transaction.commit();
			// commit() is asynchronous, so raising the container after it rather than before, as
			// in onActivityCreated, makes no visible difference.
			rootView.findViewById(R.id.item_1).bringToFront();
			
			rechargeInquiryPresenter.setMonthTabState(tabCurMonth);
		}else if(v==preMonthTF){
		
			item_2 = new SlidebarRechargeInquiryItemFragment();
			Bundle bundle = new Bundle();
			bundle.putString("selMonth","2");
			item_2.setArguments(bundle);
			FragmentTransaction transaction=fm.beginTransaction();
			transaction.replace(R.id.item_2,item_2);
			transaction.commit();
			rootView.findViewById(R.id.item_2).bringToFront();
			
			
			// Previous month: argument "2", container item_2, tab index 1.
			rechargeInquiryPresenter.setMonthTabState(tabPreMonth);
		}else if(v==prepreMonthTF){
			item_3 = new SlidebarRechargeInquiryItemFragment();
			Bundle bundle = new Bundle();
			bundle.putString("selMonth","3");
			item_3.setArguments(bundle);
			FragmentTransaction transaction=fm.beginTransaction();
			transaction.replace(R.id.item_3,item_3);
			transaction.commit();
			rootView.findViewById(R.id.item_3).bringToFront();
			
			
			// Month before previous: argument "3", container item_3, tab index 2.
			rechargeInquiryPresenter.setMonthTabState(tabPrePreMonth);
		}
	}
	/**
	 * Left empty: a retry on this page does nothing, and loading happens inside the item
	 * fragments.
	 */
	@Override
	public void reload()
	{
		
	}
	@Override
	public Activity getRechargeInquiryContext() {
		// Returns null once the fragment is detached from its activity.
		return getActivity();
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
