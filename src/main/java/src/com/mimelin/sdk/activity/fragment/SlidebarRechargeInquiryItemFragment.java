/*
 * Shows the recharge records for one month, taken from the "selMonth" argument. Two tabs switch
 * between the current-game and all-games filters, and a list footer button requests the next page.
 * onActivityCreated builds the list with its footer, the footer adapter and the loading view. It
 * then sets the current-game filter and loads the first page through RechargeInquiryPresenter. The
 * presenter reaches the adapters, the loading view, the tab texts and selMonth through the
 * getters. Every tab click or retry sets the filter where needed and restarts from the first page.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListAdapter;
import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.presenter.RechargeInquiryListView;
import com.mimelin.sdk.presenter.RechargeInquiryPresenter;
import com.mimelin.sdk.utils.common.AnimationHelper;

public class SlidebarRechargeInquiryItemFragment extends Fragment implements View.OnClickListener, LoadingView.LoadingPagerListener,RechargeInquiryListView
{
	private SliderbarRechargeInquiryListAdapter listAdapter;
	private LinearLayout listBottomView;
	private SliderbarRechargeInquiryListBottmAdapter listBottomAdapter;
	/**
	 * "1", "2" or "3" as set by the parent fragment; getSelMonth hands it to the presenter.
	 */
	private String selMonth;
	LoadingView tips;
	private TextView currentGameTxt;
	private TextView allGameTxt;
	private Button moreBtn;
	 /**
	  * Static, so one value is shared by all instances and visible to other classes; each new item
	  * fragment resets it to false in onActivityCreated.
	  */
	 public static boolean directToKehu = false;
	private ListView listView;
	
	View rootView;
	/**充值查询页面当前游戏/全部游戏**/
	private final int  tabCurGame = 0;//currentgame
	private final int  tabAllGame = 1;//allgame
	private RechargeInquiryPresenter rechargeInquiryPresenter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_recharge_inquiry, null);
		return rootView;
	}
	public SlidebarRechargeInquiryItemFragment()
	{
		super();
		// The presenter is created in the constructor with this fragment as its
		// RechargeInquiryListView, so it exists before any lifecycle callback runs.
		rechargeInquiryPresenter = new RechargeInquiryPresenter(this);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Requires an arguments Bundle; without one getArguments() returns null and this line
		// throws.
		selMonth = this.getArguments().getString("selMonth");
		currentGameTxt = (TextView) rootView.findViewById(R.id.mimelin_slider_tab0);
		allGameTxt = (TextView) rootView.findViewById(R.id.mimelin_slider_tab1);
		listView = (ListView) rootView.findViewById(R.id.sliderbar_list_view);
		//bottom view/button
		listBottomView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sliderbar_mimelin_rechargeinquiry_list_bottom, null);
		moreBtn = (Button) listBottomView.findViewById(R.id.sliderbar_bottom_more_btn);
		// The footer is added before setAdapter below, which older ListView versions require.
		listView.addFooterView(listBottomView);
		tips = (LoadingView) rootView.findViewById(R.id.loading_layout);
		// The footer adapter gets the footer, the list and the loading view so it can drive them
		// during paging.
		listBottomAdapter = new SliderbarRechargeInquiryListBottmAdapter(getActivity(), listBottomView, listView, tips);
		// The layout animation plays when the list lays out its rows.
		LayoutAnimationController controller = AnimationHelper.createLayoutAnimation(getContext());
		listView.setLayoutAnimation(controller);
		
		moreBtn.setOnClickListener(this);
		currentGameTxt.setOnClickListener(this);
		allGameTxt.setOnClickListener(this);
		tips.setLoadingPagerListener(this);
		

		listAdapter = new SliderbarRechargeInquiryListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		
		// The filter is set before the first load, so the initial page always uses the
		// current-game filter.
		rechargeInquiryPresenter.setGameFilter(tabCurGame);
		rechargeInquiryPresenter.loadFirstPage();
		directToKehu = false;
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
		if (v == currentGameTxt)
		{
			rechargeInquiryPresenter.setGameFilter(tabCurGame);
			rechargeInquiryPresenter.loadFirstPage();
		}
		else if (v == allGameTxt)
		{
			
			rechargeInquiryPresenter.setGameFilter(tabAllGame);
			rechargeInquiryPresenter.loadFirstPage();
		}
		else if (v == moreBtn)
		{
			// Changes the label to sliderbar_recharge_inquuiry_str4 before asking the presenter
			// for the next page.
			moreBtn.setText(R.string.sliderbar_recharge_inquuiry_str4);
			rechargeInquiryPresenter.loadNextPage();
		}
	}
	@Override
	public void reload()
	{
		// Retry restarts from the first page under whichever filter was last set, without
		// resetting it.
		rechargeInquiryPresenter.loadFirstPage();
	}
	@Override
	public Activity getRechargeInquiryItemContext() {
		return getActivity();
	}
	@Override
	public SliderbarRechargeInquiryListBottmAdapter getInquiryListBottomAdapter() {
		return listBottomAdapter;
	}
	@Override
	public SliderbarRechargeInquiryListAdapter getInquiryListAdapter() {
		return listAdapter;
	}
	@Override
	public String getSelMonth() {
		return selMonth;
	}
	@Override
	public LoadingView getTips() {
		return tips;
	}
	@Override
	public TextView getCurrentGameTxt() {
		return currentGameTxt;
	}
	@Override
	public TextView getAllGameTxt() {
		return allGameTxt;
	}
}
