/*
 * Shows the paged recharge list for the month named by the "selMonth" argument, with a tab for
 * this game, a tab for all games and a footer "more" button. A filter tab calls the presenter's
 * setGameFilter and then loadFirstPage. The footer button calls loadNextPage, and the loading
 * view's retry calls reload, which goes back to the first page. The presenter gets the adapters,
 * the loading view and the month through the getters, and the list is filled through those
 * objects.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 
 * 充值查询列表fragment
 * 
 */
public class SlidebarRechargeInquiryItemFragment extends Fragment implements View.OnClickListener ,LoadingView.LoadingPagerListener ,RechargeInquiryListView {
	/**
	 * Inflated in onCreateView and searched in onActivityCreated, so the two callbacks must run in
	 * that order.
	 */
	View rootView;
	//本游戏充值记录
	private TextView currentGameTxt;
	/**
	 * Tab indexes passed to setGameFilter: 0 for this game's records, 1 for all games.
	 */
	private final int tabCurGame=0;
	//所有游戏充值记录
	private TextView allGameTxt;
	private final int tabAllGame=1;
	//查看更多
	private Button moreBtn;
	private ListView listView;
	private LinearLayout listBottomView;
	//是否直接跳转到客户
	public static boolean directToKehu=false;
	/**列表的适配器*/
	private SliderbarRechargeInquiryListAdapter listAdapter;
	/**listview加载更多的适配器*/
	private SliderbarRechargeInquiryListBottmAdapter listBottomAdapter;
	/**选月**/
	private String selMonth;
	/**
	 * Created in the constructor with this fragment as its view, so the presenter already exists
	 * when onActivityCreated asks for the first page.
	 */
	private RechargeInquiryPresenter rechargeInquiryPresenter;
	public SlidebarRechargeInquiryItemFragment(){
		rechargeInquiryPresenter = new RechargeInquiryPresenter(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_recharge_inquiry, null);
		return rootView;
	}
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment needs arguments holding "selMonth". The parent fragment sets "1", "2" or
		// "3"; without arguments getArguments returns null and this line throws.
		selMonth = getArguments().getString("selMonth");
		currentGameTxt =(TextView) rootView.findViewById(R.id.mimelin_slider_tab0);
		allGameTxt =(TextView) rootView.findViewById(R.id.mimelin_slider_tab1);
		listView = (ListView) rootView.findViewById(R.id.sliderbar_list_view);
		//listbottom view
		listBottomView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sliderbar_mimelin_rechargeinquiry_list_bottom, null);
		moreBtn = (Button) listBottomView.findViewById(R.id.sliderbar_bottom_more_btn);
		// The footer is added before setAdapter further down, which older ListView versions
		// require for footers to show.
		listView.addFooterView(listBottomView);
		//listview tip
		tips = (LoadingView) rootView.findViewById(R.id.loading_layout);
		// The footer adapter receives the footer, the list and the loading view, so paging state
		// and error display can be driven from one place.
		listBottomAdapter = new SliderbarRechargeInquiryListBottmAdapter(getActivity(), listBottomView,listView,tips);
		//listview 设置动画参数
		listView.setLayoutAnimation(AnimationHelper.createLayoutAnimation(getContext()));
		//监听器
		moreBtn.setOnClickListener(this);
		currentGameTxt.setOnClickListener(this);
		allGameTxt.setOnClickListener(this);
		// A retry from the loading view calls back into reload on this fragment.
		tips.setLoadingPagerListener(this);
		listAdapter = new  SliderbarRechargeInquiryListAdapter(getActivity());
		listView.setAdapter(listAdapter);

		// Opens on the current-game filter and fetches page one, the same steps as tapping
		// currentGameTxt.
		rechargeInquiryPresenter.setGameFilter(tabCurGame);
		rechargeInquiryPresenter.loadFirstPage();
		// The flag is static, so it is shared by every item fragment and is cleared each time any
		// of them finishes setup.
		directToKehu=false;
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
			// Each filter change resets paging by loading the first page again rather than
			// appending.
			if(v == currentGameTxt){
				rechargeInquiryPresenter.setGameFilter(tabCurGame);
				rechargeInquiryPresenter.loadFirstPage();
			}
			else if(v == allGameTxt){
				rechargeInquiryPresenter.setGameFilter(tabAllGame);
				rechargeInquiryPresenter.loadFirstPage();
			}
			else if(v == moreBtn){
				// The button text changes before the next page is requested, giving feedback while
				// the load runs.
				moreBtn.setText(R.string.sliderbar_recharge_inquuiry_str4);
				rechargeInquiryPresenter.loadNextPage();
			}
	}
	@Override
	public void reload() {
		// Retry reloads the first page under whatever filter was last set.
		rechargeInquiryPresenter.loadFirstPage();
	}
	/**网络异常时的占位图*/
	LoadingView tips;
	/**
	 * These getters give the presenter the context, adapters, loading view, month and tabs it
	 * works with.
	 */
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
