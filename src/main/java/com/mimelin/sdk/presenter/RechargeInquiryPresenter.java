/*
 * Drives a paged recharge-record list and its month and game filter tabs. loadFirstPage and
 * loadNextPage each build a signed form for the same payRecordQuery endpoint. They differ only in
 * how they handle the page counter and which callback they pass. The callbacks then fill or extend
 * the list adapter and set the footer state. The page counter and gameFilter are shared between
 * the request builders and the callbacks, so loadNextPage relies on loadFirstPage having run
 * first. The tab styling methods only change view state and send no request.
 */
package com.mimelin.sdk.presenter;

import android.content.res.Resources;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListAdapter;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeInquiryPresenter {
    private RechargeInquiryListView inquiryView;
    private RechargeInquiryView monthTabView;
    /**
     * Number of the last requested page. It is 0 until loadFirstPage sets it to 1, loadNextPage
     * raises it, and the callbacks roll it back when a request fails.
     */
    private int page;
	private final int thisMonthTab = 0;
	private final int preMonthTab = 1;
	private final int prePreMonthTab = 2;
	/**
	 * Threshold for deciding whether more pages exist: a response with at least this many items
	 * keeps the footer in state 1 so more can be loaded.
	 */
	private final int pageSize = 20;
	/**
	 * Defaults to 0, which equals currentGameFilter, so requests carry game_id until setGameFilter
	 * stores another value.
	 */
	private int gameFilter;
	private final int currentGameFilter = 0;
	private final int allGameFilter = 1;

	/**
	 * An instance built here has no month-tab view, so setMonthTabState needs the other
	 * constructor. The reverse holds for the list and filter methods.
	 */
	public RechargeInquiryPresenter(RechargeInquiryListView inquiryView) {
		this.inquiryView = inquiryView;
	}
	
	public RechargeInquiryPresenter(RechargeInquiryView monthTabView){
		this.monthTabView = monthTabView;
	}

    /**
     * Resets all three tabs to gray and enabled, then colors the chosen tab, disables it so it
     * can't be picked again, and gives it the selected background while clearing the other two. A
     * value other than 0, 1 or 2 leaves every tab gray and enabled with its background unchanged.
     */
    public void setMonthTabState(int tab){
		Resources res = monthTabView.getRechargeInquiryContext().getResources();
		int colorThemeHole = res.getColor(R.color.slidebar_nine_grid_green);
		int grayColor = res.getColor(R.color.mimelin_gray);
		
		monthTabView.getThisMonthTF().setEnabled(true);
		monthTabView.getPreMonthTF().setEnabled(true);
		monthTabView.getPrepreMonthTF().setEnabled(true);
		monthTabView.getThisMonthTF().setTextColor(grayColor);
		monthTabView.getPreMonthTF().setTextColor(grayColor);
		monthTabView.getPrepreMonthTF().setTextColor(grayColor);
		
		if (tab == thisMonthTab) {
			monthTabView.getThisMonthTF().setTextColor(colorThemeHole);
			monthTabView.getThisMonthTF().setEnabled(false);
			monthTabView.getThisMonthTF().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
		
			monthTabView.getPreMonthTF().setBackgroundDrawable(null);
			monthTabView.getPrepreMonthTF().setBackgroundDrawable(null);
		} else if (tab == preMonthTab) {
			monthTabView.getPreMonthTF().setTextColor(colorThemeHole);
			monthTabView.getPreMonthTF().setEnabled(false);
			monthTabView.getPreMonthTF().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
		
			monthTabView.getThisMonthTF().setBackgroundDrawable(null);
			monthTabView.getPrepreMonthTF().setBackgroundDrawable(null);
		} else if (tab == prePreMonthTab) {
			monthTabView.getPrepreMonthTF().setTextColor(colorThemeHole);
			monthTabView.getPrepreMonthTF().setEnabled(false);
			monthTabView.getPrepreMonthTF().setBackgroundResource(R.drawable.slidebar_tab_selected_holo);
		
			monthTabView.getPreMonthTF().setBackgroundDrawable(null);
			monthTabView.getThisMonthTF().setBackgroundDrawable(null);
		}
    }

	 /**
	  * Stores the filter for later requests and styles the two toggle buttons. It does not reload
	  * the list, so a new loadFirstPage call is needed to apply it. Values other than 0 and 1
	  * change no styling and are treated as all games by the request builders, which only test for
	  * currentGameFilter.
	  */
	 public void setGameFilter(int gameFilter) {
	        this.gameFilter = gameFilter;
			if (gameFilter == currentGameFilter) {
				inquiryView.getCurrentGameTxt().setEnabled(false);
				inquiryView.getCurrentGameTxt().setTextColor(inquiryView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_white));
				inquiryView.getAllGameTxt().setTextColor(inquiryView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_nine_grid_green));
				inquiryView.getCurrentGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_left_selected);
				inquiryView.getAllGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_right_unselected);
				inquiryView.getAllGameTxt().setEnabled(true);
			} else if (gameFilter == allGameFilter) {
				inquiryView.getAllGameTxt().setTextColor(inquiryView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_white));
				inquiryView.getCurrentGameTxt().setTextColor(inquiryView.getRechargeInquiryItemContext().getResources().getColor(R.color.slidebar_nine_grid_green));
				inquiryView.getAllGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_right_selected);
				inquiryView.getCurrentGameTxt().setBackgroundResource(R.drawable.game_payment_land_discount_left_unselected);
				inquiryView.getCurrentGameTxt().setEnabled(true);
				inquiryView.getAllGameTxt().setEnabled(false);
			}
		}

	/**
	 * Handles first-page responses: status "6" replaces the adapter data, and any other status
	 * shows the server msg as a toast. On that status, on a thrown exception or on a network
	 * failure, page is reset to 0.
	 */
	private StringCallback<JSONObject> refreshCallback = new StringCallback<JSONObject>() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				String status = response.getString("status");
				if (status.equals("6")) {
					JSONArray itemArr = response.getJSONArray("msg");
					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> itemList = SliderbarRechargeInquiryListAdapter.parseSeverData(itemArr);
					inquiryView.getInquiryListAdapter().setDataList(itemList);
					// Example: 20 returned items give hasMore true, while 7 items give false, so
					// updateLoadingState then picks the footer's end state, or its empty state if
					// the adapter has no rows.
					updateLoadingState(itemList.size() >= pageSize);
				} else {
					page = 0;
					Toast.makeText(inquiryView.getRechargeInquiryItemContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					inquiryView.getInquiryListBottomAdapter().setState(1, false);
				}
			} catch (Exception e) {
				inquiryView.getInquiryListBottomAdapter().setState(4, true);
				page = 0;
				DialogUtils.showMessage(inquiryView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
			}
		}

		@Override
		public void onFailure(String error) {
			inquiryView.getInquiryListBottomAdapter().setState(4, true);
			page = 0;
			DialogUtils.showMessage(inquiryView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
		}
	};

	/**
	 * Handles later pages. Success appends to the adapter, while every failure path decrements
	 * page so the next loadNextPage asks for the same page again. For example, page 3 failing
	 * drops the counter to 2, and the retry raises it back to 3.
	 */
	private StringCallback<JSONObject> loadMoreCallback = new StringCallback<JSONObject>() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				String status = response.getString("status");
				if (status.equals("6")) {
					JSONArray itemArr = response.getJSONArray("msg");
					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> itemList = SliderbarRechargeInquiryListAdapter.parseSeverData(itemArr);
					inquiryView.getInquiryListAdapter().addDataList(itemList);
					updateLoadingState(itemList.size() >= pageSize);
				} else {
					page--;
					Toast.makeText(inquiryView.getRechargeInquiryItemContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					inquiryView.getInquiryListBottomAdapter().setState(1, false);
				}
			} catch (JSONException e) {
				inquiryView.getInquiryListBottomAdapter().setState(1, false);
				page--;
				DialogUtils.showMessage(inquiryView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
			}
		}

		@Override
		public void onFailure(String error) {
			inquiryView.getInquiryListBottomAdapter().setState(1, false);
			page--;
			DialogUtils.showMessage(inquiryView.getRechargeInquiryItemContext(),R.string.sliderbar_recharge_inquuiry_str6);
		}
	};
	/**
	 * Clears the list, sets footer state 0 and shows the loading tip, then requests page 1.
	 */
	public void loadFirstPage() {
		inquiryView.getInquiryListBottomAdapter().setState(0, true);
		inquiryView.getInquiryListAdapter().setDataList(null);
		page = 1;	

		Map<String, String> myParam = new HashMap<String, String>();
		myParam.put("user_id", AccountManager.getInstance().getUserSession().getUserId());
		myParam.put("searchdateflag", inquiryView.getSelMonth() + "");
		// The signature covers only the user id, a fixed text and, under the current-game filter,
		// the game id. searchdateflag, page, ty and op are sent without being part of it.
		String signStr = AccountManager.getInstance().getUserSession().getUserId() + "ppspay%record%query";
		
		if (gameFilter == currentGameFilter) {
			myParam.put("game_id", AppConfig.getInstance().getGameId());
			signStr += AppConfig.getInstance().getGameId();
		}
		
		myParam.put("ty", "");
		myParam.put("op", "");
		myParam.put("sign", SignUtil.sign(signStr));
		myParam.put("page", page + "");
		
		inquiryView.getTips().showLoading();
		String url = SdkConfig.baseUrl + "ver2/interface/payRecordQuery";
		HttpUtil.request(inquiryView.getRechargeInquiryItemContext(), url, myParam, refreshCallback);

	}

	/**
	 * Increments page before sending, without clearing the list or showing the loading tip. The
	 * parameters and signature are built the same way as in loadFirstPage.
	 */
	public void loadNextPage() {
		inquiryView.getInquiryListBottomAdapter().setState(0, false);
		page++;

		Map<String, String> myParam = new HashMap<String, String>();
		myParam.put("user_id", AccountManager.getInstance().getUserSession().getUserId());
		myParam.put("searchdateflag", inquiryView.getSelMonth() + "");
		
		myParam.put("ty", "");
		myParam.put("op", "");
		String signStr = AccountManager.getInstance().getUserSession().getUserId() + "ppspay%record%query";
		if (gameFilter == currentGameFilter) {
			myParam.put("game_id", AppConfig.getInstance().getGameId());
			signStr += AppConfig.getInstance().getGameId();
		}

		myParam.put("sign", SignUtil.sign(signStr));
		myParam.put("page", page + "");

		String url = SdkConfig.baseUrl + "ver2/interface/payRecordQuery";
		HttpUtil.request(inquiryView.getRechargeInquiryItemContext(), url, myParam, loadMoreCallback);
	}

	/**
	 * Chooses the footer state: state 1 when more may follow, otherwise state 3 if the adapter
	 * holds no rows after the update, or state 2 if it does. It runs after setDataList or
	 * addDataList, so getCount reflects the new data.
	 */
	private void updateLoadingState(boolean hasMore) {
		if (hasMore) {
			inquiryView.getInquiryListBottomAdapter().setState(1, false);
		} else {
			if (inquiryView.getInquiryListAdapter().getCount() <= 0) {
				inquiryView.getInquiryListBottomAdapter().setState(3, true);
			} else {
				inquiryView.getInquiryListBottomAdapter().setState(2, false);
			}
		}
	}

}
