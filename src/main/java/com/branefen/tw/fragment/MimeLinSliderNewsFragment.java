/*
 * Shows a news list screen and hands loading, listing and reading of items to a presenter that the
 * constructor creates with this fragment as its view. The presenter reads the activity, loading
 * view, database controller and list view back through the getters. The loading view is set in
 * onCreateView, and the list view and database controller only in onActivityCreated, so those two
 * getters return null before then. On start the list is fetched over the network when one is
 * available, and getData is called otherwise. The back image ends the hosting activity and opens
 * the nine-grid screen.
 */
package com.branefen.tw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.branefen.tw.presenter.IPPSGameUserInfoView;
import com.branefen.tw.presenter.MimeLinSliderNewsPresenter;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;

public class MimeLinSliderNewsFragment extends Fragment implements LoadingView.LoadingPagerListener,
        AdapterView.OnItemClickListener, IPPSGameUserInfoView.INewsView, View.OnClickListener {
    View view;
    LoadingView loadingView;
    private ListView listView;
    private MimeLinSliderNewsPresenter newsPresenter;
    int position = -1;
    private DBController db;
    private ImageView newsBack;

    public MimeLinSliderNewsFragment (){
    	newsPresenter = new MimeLinSliderNewsPresenter(this);
    }

    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.sliderbar_mimelin_fragment_news, container,false);
		loadingView = (LoadingView) view.findViewById(R.id.loading_layout);
		newsBack = (ImageView) view.findViewById(R.id.news_back);
		newsBack.setOnClickListener(this);
		return view;
		
		
	}
    
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		listView =  (ListView) view.findViewById(R.id.ListCommonProblems);
		loadingView.setLoadingPagerListener(this);
		db = DBController.getInstance(getActivity());
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
    		newsPresenter.getNewsList();
        }else{
        	newsPresenter.getData();
        }
		listView.setOnItemClickListener(this);
    }
    
    @Override
    public void reload() {
        newsPresenter.getNewsList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row view and its index go to the presenter unchanged.
        newsPresenter.readNews(view, position);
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
	public DBController getDb() {
		return db;
	}

	@Override
	public ListView getListView() {
		return listView;
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
		case R.id.news_back:
			// The hosting activity is finished before the sub-fragment is started, and the
			// isShowTile flag is passed as false in the bundle.
			getActivity().finish();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShowTile", false);
			MimeLinPagerSkipController.startSubFragment(getActivity(),
					new NineGridFragment(), bundle);
			break;

		default:
			break;
		}
		
	}

}
