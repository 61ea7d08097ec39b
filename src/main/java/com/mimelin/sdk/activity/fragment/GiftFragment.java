/*
 * Shows three tabbed lists (tabs 1, 2 and 3) with a loading view for each, and hands all data work
 * to a GiftPresenter built in the constructor. The presenter reads and updates the screen only
 * through the GiftView getters at the end of the class. Those getters return null until
 * initGiftViews runs in onActivityCreated, so adapter binding and loading can only happen after
 * that point. Tab buttons, list item clicks, retry taps and onResume are each forwarded to one
 * presenter call. The back and close icons finish the host activity.
 */
package com.mimelin.sdk.activity.fragment;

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

import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.presenter.GiftPresenter;
import com.mimelin.sdk.presenter.GiftView;
import com.mimelin.sdk.utils.common.AnimationHelper;

public class GiftFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadingView.LoadingPagerListener,
        GiftView {

    /**
     * Created in the constructor with this fragment as its GiftView. Any presenter call made
     * before onActivityCreated would see null views from the getters.
     */
    private GiftPresenter giftPresenter;

    private ImageView backIcon;
    private ImageView closeIcon;

    RelativeLayout giftLayout;
    RelativeLayout vouchersLayout;
    RelativeLayout virtualCardLayout;
    private RelativeLayout giftBtn;
    private RelativeLayout voucherBtn;
    private RelativeLayout virtualCardBtn;

    private TextView giftBtnTxt;
    private TextView voucherBtnTxt;
    private TextView virtualCardBtnTxt;

    private ListView giftListView;
    private ListView voucherListView;
    private ListView virtualCardListView;

    LoadingView mGiftLoadingView;
    LoadingView mVoucherLoadingView;
    LoadingView mVirtualCardLoadingView;

    /**
     * Root inflated in onCreateView; every findViewById lookup in initGiftViews goes through it.
     */
    View giftView;

    public GiftFragment() {
        giftPresenter = new GiftPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // No parent is passed, so the root is not attached here; the fragment manager adds the
        // returned view to the container itself.
        giftView = inflater.inflate(R.layout.gift_fragment, null);

        return giftView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be found and adapters bound before either load call, because the presenter
        // writes its results through the getters.
        initGiftViews();

        // 有网络时联网请求礼包数据信息，否则加载缓存里面的礼包信息列表
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            giftPresenter.loadGifts();
        } else {
            giftPresenter.loadCachedGiftInfo();
        }
        // Tab 1 is selected whichever load path ran; the three buttons use the same 1/2/3
        // numbering.
        giftPresenter.selectTab(1);
    }

    /**
     * 礼包界面初始化
     */
    private void initGiftViews() {
        //礼包按钮
        giftBtn = (RelativeLayout) giftView.findViewById(R.id.slidebar_gift_all_btn);
        //虚拟卡按钮
        virtualCardBtn = (RelativeLayout) giftView.findViewById(R.id.slidebar_virtual_all_btn);
        //代金卡
        voucherBtn = (RelativeLayout) giftView.findViewById(R.id.slidebar_voucher_all_btn);

        //第一个礼包选项列表
        giftListView = (ListView) giftView.findViewById(R.id.mimelin_slider_gift_listview);
        //第二个虚拟卡选项列表
        virtualCardListView = (ListView) giftView.findViewById(R.id.mimelin_slider_virtual_card_listview);
        //第三个代金卡选项列表
        voucherListView = (ListView) giftView.findViewById(R.id.mimelin_slider_voucher_listview);

        // Each list section has its own loading view. initGiftViews registers all three with this
        // fragment so a retry on any of them reaches reload().
        mGiftLoadingView = (LoadingView) giftView.findViewById(R.id.gift_loading_layout);
        mVirtualCardLoadingView = (LoadingView) giftView.findViewById(R.id.virtual_card_loading_layout);
        mVoucherLoadingView = (LoadingView) giftView.findViewById(R.id.voucher_loading_layout);

        giftBtnTxt = (TextView) giftView.findViewById(R.id.slidebar_gift_all_btn_txt);
        virtualCardBtnTxt = (TextView) giftView.findViewById(R.id.slidebar_gift_has_get_btn_txt);
        voucherBtnTxt = (TextView) giftView.findViewById(R.id.slidebar_gift_has_not_get_btn_txt);

        giftLayout = (RelativeLayout) giftView.findViewById(R.id.gift_layout);
        virtualCardLayout = (RelativeLayout) giftView.findViewById(R.id.virtual_card_layout);
        vouchersLayout = (RelativeLayout) giftView.findViewById(R.id.voucher_layout);

        backIcon = (ImageView) giftView.findViewById(R.id.slidebar_gift_back);
        closeIcon = (ImageView) giftView.findViewById(R.id.slidebar_gift_close);

        //listView的动画实现
        giftListView.setLayoutAnimation(AnimationHelper.createLayoutAnimation(getContext()));

        //对每一项的列表设置Adapter
        giftPresenter.bindAdapters();

        // All three loading views share one listener. reload() therefore cannot tell which one was
        // tapped and refreshes whichever tab the presenter holds as current.
        mGiftLoadingView.setLoadingPagerListener(this);
        mVirtualCardLoadingView.setLoadingPagerListener(this);
        mVoucherLoadingView.setLoadingPagerListener(this);

        //设置各个组件的点击事件
        giftBtn.setOnClickListener(this);
        virtualCardBtn.setOnClickListener(this);
        voucherBtn.setOnClickListener(this);
        vouchersLayout.setOnClickListener(this);

        // Only the first list has an item listener, so the position passed on is always an index
        // into that list.
        giftListView.setOnItemClickListener(this);

        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidebar_gift_back:
                // finish() does not destroy the activity at once, so getActivity() is still usable
                // to start the grid fragment with isShowTile set to false.
                getActivity().finish();
                Bundle bundle = new Bundle();

                bundle.putBoolean("isShowTile", false);
                MimeLinPagerSkipController.startSubFragment(getActivity(),
                        new NineGridFragment(), bundle);
                break;
            // Close only finishes the activity and opens nothing else.
            case R.id.slidebar_gift_close:
                getActivity().finish();
                break;
            case R.id.slidebar_gift_all_btn:
                onGiftBtnClick();
                break;
            case R.id.slidebar_virtual_all_btn:
                onVirtualBtnClick();
                break;
            case R.id.slidebar_voucher_all_btn:
                onVoucherBtnClick();
                break;
            default:
                break;
        }
    }

    public void onGiftBtnClick() {
        //第一个“礼包”的按钮组的响应
        giftPresenter.selectTab(1);
    }

    public void onVirtualBtnClick() {
        //第二个“虚拟卡”的按钮组的响应
        giftPresenter.selectTab(2);
    }

    public void onVoucherBtnClick() {
        //第三个“代金卷”的按钮组的响应
        giftPresenter.selectTab(3);
    }

    /**
     * The activity's support fragment manager is passed so the presenter can open the selected
     * entry's screen on top of this one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 执行子项点击事件，打开礼包兑换界面
        giftPresenter.openGiftAt(position, getActivity().getSupportFragmentManager());
    }

    @Override
    public void onResume() {
        // onResume runs after onActivityCreated, so the views already exist when the presenter
        // refreshes them.
        super.onResume();
        //刷新界面
        giftPresenter.refreshOnResume();
    }

    // 重新加载界面
    @Override
    public void reload() {
        // 在礼包加载失败时，点击重新加载的界面，执行重新加载数据
        giftPresenter.refreshCurrentTab();
    }

    /**
     * Returns null while the fragment is detached, which the presenter receives unchanged.
     */
    @Override
    public Activity getGiftContext() {
        return getActivity();
    }

    /**
     * This and the following getters only return fields set in initGiftViews, and no getter
     * creates or checks a view.
     */
    @Override
    public ListView getGiftListView() {
        return giftListView;
    }

    @Override
    public ListView getVirtualCardListView() {
        return virtualCardListView;
    }

    @Override
    public ListView getVoucherListView() {
        return voucherListView;
    }

    @Override
    public TextView getGiftBtnTxt() {
        return giftBtnTxt;
    }

    @Override
    public TextView getVirtualCardBtnTxt() {
        return virtualCardBtnTxt;
    }

    @Override
    public TextView getVoucherBtnTxt() {
        return voucherBtnTxt;
    }

    @Override
    public LoadingView getGiftLoadingView() {
        return mGiftLoadingView;
    }

    @Override
    public LoadingView getVirtualCardLoadingView() {
        return mVirtualCardLoadingView;
    }

    @Override
    public LoadingView getVoucherLoadingView() {
        return mVoucherLoadingView;
    }

    @Override
    public RelativeLayout getGiftLayout() {
        return giftLayout;
    }

    @Override
    public RelativeLayout getVirtualCardLayout() {
        return virtualCardLayout;
    }

    @Override
    public RelativeLayout getVouchersLayout() {
        return vouchersLayout;
    }

    @Override
    public RelativeLayout getGiftBtn() {
        return giftBtn;
    }

    @Override
    public RelativeLayout getVirtualCardBtn() {
        return virtualCardBtn;
    }

    @Override
    public RelativeLayout getVoucherBtn() {
        return voucherBtn;
    }
}
