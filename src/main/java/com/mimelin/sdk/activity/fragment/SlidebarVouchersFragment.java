/*
 * Shows the voucher list in the side bar. initView binds the views and resets the presenter's
 * loaded count. When the network is down it loads from cache; otherwise it requests key-card
 * vouchers and the voucher list. It then sets an adapter built from the presenter on the ListView.
 * The fragment passes itself to VoucherPresenter as its view and exposes allList, the adapter, the
 * loading view and the help link through getters. It clears allList before every load and reload.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iqiyi.gamesdk.voucher.Voucher;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.presenter.VoucherPresenter;
import com.mimelin.sdk.presenter.SlidebarVoucherView;

import java.util.ArrayList;
import java.util.List;

/**
 *	通用代金卷页面
 */
public class SlidebarVouchersFragment extends BaseFragment implements View.OnClickListener,
	LoadingView.LoadingPagerListener,SlidebarVoucherView
{

	/**
	 * Set from getActivity() in initView and returned by getSlidebarVoucherContext, so it is null
	 * until initView has run.
	 */
	Activity context;

	private TextView go_use_method;
	private ListView list;
	View v;
	/**
	 * 代金卷所有内容
	 */
	List<Voucher> allList = new ArrayList<Voucher>();
	/**
	 * An inner-class adapter created with slidebarPresenter.new, so it is bound to this fragment's
	 * own presenter instance.
	 */
	VoucherPresenter.VoucherAdapter2 mVouchersAdaper;
	LoadingView tips;
	/**
	 * Built at field initialisation with this fragment as its view, so the presenter exists before
	 * any lifecycle callback runs.
	 */
	private VoucherPresenter slidebarPresenter = new VoucherPresenter(this);
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept in v because initView looks up every child view through it after the activity
		// exists.
		v = inflater.inflate(R.layout.slidebar_vouchers_body_layout, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initView runs here, not in onCreateView, because it needs getActivity() as well as the
		// inflated v.
		initView();
	}

	public void initView()
	{
		// Clears entries left by an earlier run so a fresh load does not append to stale vouchers.
		allList.clear();
		context = getActivity();
		list = (ListView) v.findViewById(R.id.vouchers_list);
		tips = (LoadingView) v.findViewById(R.id.loading_layout);
		go_use_method = (TextView) v.findViewById(R.id.go_vouchers_use_method);
		
		go_use_method.setOnClickListener(this);
		go_use_method.setText(Html.fromHtml("<u>如何使用代金券?</u>"));
		// Starts hidden; the view exposes it through getGoUseMethodText.
		go_use_method.setVisibility(View.GONE);
		// loading page
		slidebarPresenter.setLoadedCount(0);
		// Offline means cache only. Online means two network requests and no cache read.
		if(!NetworkUtils.isNetworkAvailable(context)){
			slidebarPresenter.loadVouchersFromCache();
		}else{
			slidebarPresenter.loadKeyCardVouchers();
			slidebarPresenter.loadVoucherList();
		}
		// Created after the load calls, so getVouchersAdapter returns null (or the old adapter on
		// a rerun) until this line.
		mVouchersAdaper = slidebarPresenter.new VoucherAdapter2(context);
		list.setAdapter(mVouchersAdaper);
		// Lets the loading view call reload() when the user retries.
		tips.setLoadingPagerListener(this);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v)
	{
		// Compares by reference, because go_use_method is the only view with this listener.
		if (v == go_use_method)
		{
			slidebarPresenter.showUseMethodDialog();
		}
	}
	/**
	 * Retries from the network without checking connectivity or falling back to cache, and keeps
	 * the existing adapter.
	 */
	@Override
	public void reload()
	{
		if (allList != null && allList.size() > 0)
		{
			allList.clear();
		}
		slidebarPresenter.setLoadedCount(0);
		slidebarPresenter.loadKeyCardVouchers();
		slidebarPresenter.loadVoucherList();
	}
	@Override
	public Activity getSlidebarVoucherContext() {
		return context;
	}

	@Override
	public List<Voucher> getAllLists() {
		return allList;
	}
	@Override
	public VoucherPresenter.VoucherAdapter2 getVouchersAdapter() {
		return mVouchersAdaper;
	}

	public ListView getListView() {
		return list;
	}

	@Override
	public LoadingView getLoadingView() {
		return tips;
	}
	
	@Override
	public TextView getGoUseMethodText() {
		return go_use_method;
	}
}
