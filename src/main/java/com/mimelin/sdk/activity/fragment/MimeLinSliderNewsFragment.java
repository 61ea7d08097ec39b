/*
 * Shows the message centre list: when the activity is ready, it loads messages from the network if
 * one is available, or from the local MessageGiftStore if not. MessagePresenter does the loading
 * and reads the list, the loading view and the store back through the NewsView getters. Row clicks
 * and retries from LoadingView are forwarded to the presenter.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.presenter.MessagePresenter;
import com.mimelin.sdk.presenter.NewsView;
import com.mimelin.sdk.utils.common.AnimationHelper;

/**
 * 消息中心
 */
public class MimeLinSliderNewsFragment extends Fragment implements
		AdapterView.OnItemClickListener, LoadingView.LoadingPagerListener, NewsView {

	View view;
	LoadingView loadingView;
	private ListView listView;

	private MessagePresenter newsPresenter = new MessagePresenter(this);
	// Android 本地DB
	private MessageGiftStore db;
	int position = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sliderbar_mimelin_fragment_news,
				container, false);
		// Found here rather than in onActivityCreated so it is already set when the listener is
		// registered and when the presenter asks for it.
		loadingView = (LoadingView) view.findViewById(R.id.loading_layout);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) view.findViewById(R.id.ListCommonProblems);
		listView.setLayoutAnimation(AnimationHelper.createLayoutAnimation(getContext()));
		loadingView.setLoadingPagerListener(this);
		// Fetched before either load starts, because the presenter reads the store through getDb,
		// which the offline branch depends on.
		db = MessageGiftStore.getInstance(getActivity());
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			newsPresenter.loadMessages();
		} else {
			newsPresenter.loadCachedMessages();
		}
		listView.setOnItemClickListener(this);
	}

	/**
	 * reload the news from the loading view
	 */
	@Override
	public void reload() {
		// A retry always goes to the network, whatever the connectivity was when the page first
		// opened.
		newsPresenter.loadMessages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the clicked row view and its index, not the id, to the presenter.
		newsPresenter.onMessageClick(view, position);
	}

	@Override
	public Activity getNewsContext() {
		return getActivity();
	}

	@Override
	public LoadingView getLoadingView() {
		return loadingView;
	}

	@Override
	public MessageGiftStore getDb() {
		return db;
	}

	@Override
	public ListView getListView() {
		return listView;
	}

}
