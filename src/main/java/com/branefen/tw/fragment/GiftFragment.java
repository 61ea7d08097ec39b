/*
 * Shows a list of gift packages whose data logic lives in GiftPresenter. The fragment inflates the
 * layout, finds the views and hands them out through the IGiftView getters, while the presenter
 * fills and refreshes them. The presenter is built in the constructor, before any view exists, so
 * the getters return null until onActivityCreated has run initGiftViews. On start, data comes from
 * the network when it is available and from the local database otherwise. onResume and the loading
 * view's reload callback then hand refreshing to the presenter.
 */
package com.branefen.tw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.branefen.tw.presenter.GiftPresenter;
import com.branefen.tw.presenter.IGiftView;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;

public class GiftFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,LoadingView.LoadingPagerListener,IGiftView{
    private GiftPresenter giftPresenter;

    /**
     * The presenter holds this fragment as its IGiftView from construction on.
     */
    public GiftFragment(){
        giftPresenter = new GiftPresenter(GiftFragment.this);
    }

    private ImageView giftBack;
    private RelativeLayout giftBtn;
    private ListView giftListView;
    private TextView giftBtnTxt;
    LoadingView mGiftLoadingView;
    View giftView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        giftView = inflater.inflate(R.layout.gift_fragment,container,false);
        return giftView;
    }

    /**
     * Views are looked up here rather than in onCreateView, so initListView and the first data
     * request run with the activity already created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGiftViews();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            giftPresenter.getGiftList();
        }else {
            giftPresenter.getDataFromLocalDB();
        }
    }

    private void initGiftViews() {

        giftBack = (ImageView)giftView.findViewById(R.id.gift_back);
        giftBtn = (RelativeLayout)giftView.findViewById(R.id.slidebar_gift_all_btn);
        giftListView = (ListView)giftView.findViewById(R.id.mimelin_slider_gift_listview);
        mGiftLoadingView = (LoadingView)giftView.findViewById(R.id.gift_loading_layout);
        giftBtnTxt = (TextView)giftView.findViewById(R.id.slidebar_gift_all_btn_txt);

        // Called after the list and button lookups and before the listeners are attached.
        giftPresenter.initListView();

        giftBack.setOnClickListener(this);
        mGiftLoadingView.setLoadingPagerListener(this);
        giftListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // getActivity still returns the finishing activity here, because finish takes effect
            // later, so it can start NineGridFragment with isShowTile false.
            case R.id.gift_back:
                getActivity().finish();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowTile", false);
                MimeLinPagerSkipController.startSubFragment(getActivity(), new NineGridFragment(), bundle);
                break;
        }
    }

    //礼包列表监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        giftPresenter.giftListViewItemClick(position);
    }


    /**
     * Runs after onActivityCreated on first display, so this refresh follows the initial load; it
     * runs again on every return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        giftPresenter.refreshGiftView();
    }

    /**
     * Callback from the LoadingView registered in initGiftViews.
     */
    @Override
    public void reload() {
        //获取礼包的列表
        giftPresenter.reloadView();
    }
    /**
     * Returns null while the fragment is not attached to an activity.
     */
    @Override
    public Activity getGiftContext() {
        return getActivity();
    }

    @Override
    public ListView getGiftListView() {
        return giftListView;
    }

    @Override
    public TextView getGiftBtnTxt() {
        return giftBtnTxt;
    }

    @Override
    public LoadingView getGiftLoadingView() {
        return mGiftLoadingView;
    }

    //获取全部礼包区域的按钮
    @Override
    public RelativeLayout getGiftBtn() {
        return giftBtn;
    }

}
