/*
 * Shows one month's recharge history in a list. Two tabs switch between the current game and all
 * games, and a footer "more" button loads further results. The fragment only wires up its views
 * and passes taps to SlidebarRechargeInquiryPresenter, which reads the adapters, footer adapter,
 * loading view, tab labels and month back through the getters this fragment implements. On start
 * and on every tab tap it selects a tab first and then refreshes, so the presenter already knows
 * which tab to query when it loads.
 */
package com.branefen.tw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.tw.adapter.SliderbarRechargeInquiryListAdapter;
import com.branefen.tw.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.branefen.tw.presenter.ISlidebarView;
import com.branefen.tw.presenter.SlidebarRechargeInquiryPresenter;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.AnimationUtils;

public class SlidebarRechargeInquiryItemFragment extends BaseFragment implements View.OnClickListener, LoadingView.LoadingPagerListener, ISlidebarView.ISlidebarRechargeInquiryItemView {

    private TextView currentGameTxt;//0
    private TextView allGameTxt;//1
    private ListView listView;
    private LinearLayout listBottomView;
    private Button moreBtn;
    private SliderbarRechargeInquiryListAdapter listAdapter;
    private SliderbarRechargeInquiryListBottmAdapter listBottomAdapter;
    View rootView;
    private String selMonth;//选择的是哪个月
    LoadingView tips;
    private final int tabCurGame = 0;
    private final int tabAllGame = 1;
    /**
     * Public static flag shared by every instance. It is reset to false each time a list is set
     * up, and nothing in this fragment reads it.
     */
    public static boolean directToKehu = false;
    private SlidebarRechargeInquiryPresenter rechargeInquiryPresenter;

    /**
     * The presenter exists from construction, but every getter it uses returns null until
     * onActivityCreated has looked up the views.
     */
    public SlidebarRechargeInquiryItemFragment() {
        rechargeInquiryPresenter = new SlidebarRechargeInquiryPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied against the container.
        rootView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_recharge_inquiry, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires an arguments bundle: without one this line throws NullPointerException, and
        // without the key the month is null.
        selMonth = getArguments().getString("selMonth");
        currentGameTxt = (TextView) rootView.findViewById(R.id.mimelin_slider_tab0);
        allGameTxt = (TextView) rootView.findViewById(R.id.mimelin_slider_tab1);
        listView = (ListView) rootView.findViewById(R.id.sliderbar_list_view);

        // The footer comes from its own layout and is attached to the list before setAdapter, an
        // order ListView required on releases before KitKat.
        listBottomView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sliderbar_mimelin_rechargeinquiry_list_bottom, null);

        moreBtn = (Button) listBottomView.findViewById(R.id.sliderbar_bottom_more_btn);
        listView.addFooterView(listBottomView);
        tips = (LoadingView) rootView.findViewById(R.id.loading_layout);
        // The footer adapter gets the footer, the list and the loading view, so paging state can
        // be shown without going back through the fragment.
        listBottomAdapter = new SliderbarRechargeInquiryListBottmAdapter(getActivity(), listBottomView, listView, tips);
        listView.setLayoutAnimation(AnimationUtils.getListViewItemAnimationController(getContext()));
        moreBtn.setOnClickListener(this);
        currentGameTxt.setOnClickListener(this);
        allGameTxt.setOnClickListener(this);
        tips.setLoadingPagerListener(this);
        listAdapter = new SliderbarRechargeInquiryListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        // Opens on the current-game tab (0); refreshList is called after checkTabGame so it
        // queries the selected tab.
        rechargeInquiryPresenter.checkTabGame(tabCurGame);
        rechargeInquiryPresenter.refreshList();
        directToKehu = false;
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
        // Matches the clicked view by reference against the three views registered in
        // onActivityCreated.
        if (v == currentGameTxt) {
            rechargeInquiryPresenter.checkTabGame(tabCurGame);
            rechargeInquiryPresenter.refreshList();
        } else if (v == allGameTxt) {
            rechargeInquiryPresenter.checkTabGame(tabAllGame);
            rechargeInquiryPresenter.refreshList();
        } else if (v == moreBtn) {
            // Changes the button label before asking the presenter for the next page.
            moreBtn.setText(R.string.sliderbar_recharge_inquuiry_str4);
            rechargeInquiryPresenter.loadMore();
        }
    }

    @Override
    public void reload() {
        rechargeInquiryPresenter.refreshList();
    }

    @Override
    public Activity getRechargeInquiryItemContext() {
        return this.getActivity();
    }

    @Override
    public SliderbarRechargeInquiryListBottmAdapter getInquiryListBottomAdapter() {
        return this.listBottomAdapter;
    }

    @Override
    public SliderbarRechargeInquiryListAdapter getInquiryListAdapter() {
        return this.listAdapter;
    }

    @Override
    public String getSelMonth() {
        return this.selMonth;
    }

    @Override
    public LoadingView getTips() {
        return this.tips;
    }

    @Override
    public TextView getCurrentGameTxt() {
        return this.currentGameTxt;
    }

    @Override
    public TextView getAllGameTxt() {
        return this.allGameTxt;
    }
}
