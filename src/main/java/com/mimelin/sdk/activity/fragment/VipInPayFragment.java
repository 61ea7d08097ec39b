/*
 * Lists VIP products for purchase and reports each step of the screen through
 * GameActionController. onCreateView reads entrance and from from the arguments and sets shiwan to
 * "1" or "2" by whether AccountManager is ready. It then calls getData, which reports the open,
 * shows the loading view and asks VipCardPresenter to load cards. The presenter answers through
 * getVipCardListSuccess, which prepends any special offer card and fills the list, or through
 * getVipCardListFailed, which shows an error panel with a retry button. The outcome is kept in
 * isGetDataSuccess so the close and back paths report a point id of 65 after success and 66 after
 * failure.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.core.order.VipProduct;
import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.BaseFragmentActivity;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.activity.adapter.VipInPayAdapter;
import com.mimelin.sdk.activity.widget.LoadingViewInside;
import com.mimelin.sdk.data.SpecialOfferCard;
import com.mimelin.sdk.presenter.VipCardListView;
import com.mimelin.sdk.presenter.VipCardPresenter;

import java.util.List;

public class VipInPayFragment extends BaseFragment implements View.OnClickListener, VipCardListView {

    private ImageView closeBtn;
    private ListView payChannelView;
    private VipInPayAdapter vipInPayAdapter;
    private LinearLayout knowAboutVIP;
    private LoadingViewInside loadingViewInside;
    private Button btnRetry;
    private FrameLayout flDataError;
    private RelativeLayout contentView;
    /**
     * Set only by the success and failure handlers; it is false until the first result arrives, so
     * closing during the first load reports 66.
     */
    private boolean isGetDataSuccess = false;
    private String entrance;//进入来源
    private String from;//进入来源的code
    /**
     * Either "1" or "2", fixed in onCreateView before the first getData and passed to the open,
     * claim and fail reports.
     */
    private String shiwan;


    /**
     * Built at field initialisation with this fragment as its view, so it is ready when
     * onCreateView calls getData.
     */
    private VipCardPresenter vipInPayPresenter = new VipCardPresenter(this);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.vip_in_pay_close:
                viewCloseClickPingBack();
                // Closing finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.know_about_vip:
                GameActionController.getInstance().reportGiftList(getActivity(), "65");
                toKnowAboutVIPFragment();
                break;
            case R.id.btn_retry:
                // Retry overwrites from with "68", so later reports and the adapter created on the
                // next success carry that value instead of the argument.
                from = "68";
                GameActionController.getInstance().reportGiftSuccess(getActivity());
                getData();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        viewCloseClickPingBack();
        getActivity().finish();
        // Returning true marks the back press as handled, after the same report and finish as the
        // close button.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vip_in_pay, container, false);
        initView(view);
        if (getArguments() != null) {
            // Missing keys give empty strings; with no arguments at all, entrance and from stay
            // null.
            entrance = getArguments().getString("entrance", "");
            from = getArguments().getString("from", "");
        }

        //vip支付页面初始化，假如没有登陆，直接游客模式报数据
        if (AccountManager.getInstance().isReady()) {
            shiwan = "1";
        } else {
            shiwan = "2";
        }

        // Runs after shiwan is set because getDataInitAction reports it.
        getData();
        return view;
    }

    private void initView(View view) {
        closeBtn = (ImageView) view.findViewById(R.id.vip_in_pay_close);
        flDataError = (FrameLayout) view.findViewById(R.id.fl_data_error);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        payChannelView = (ListView) view.findViewById(R.id.vip_in_pay_channel_view);
        knowAboutVIP = (LinearLayout) view.findViewById(R.id.know_about_vip);
        contentView = (RelativeLayout) view.findViewById(R.id.vip_in_pay_content);
        loadingViewInside = (LoadingViewInside) view.findViewById(R.id.vip_in_loading);

        closeBtn.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        knowAboutVIP.setOnClickListener(this);
    }

    private void getData() {
        getDataInitAction();
        // The open report and the loading state come before the request, so the request always
        // starts from the loading state.
        vipInPayPresenter.loadVipCards();
    }

    private void onGetVipListSuccess() {
        GameActionController.getInstance().reportGiftClaim(getActivity(), from, shiwan);
        isGetDataSuccess = true;
        loadingViewInside.setVisibility(View.GONE);
        flDataError.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void getDataInitAction() {
        GameActionController.getInstance().reportGiftOpen(getActivity(), from, shiwan);
        loadingViewInside.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        flDataError.setVisibility(View.GONE);
    }

    private void onGetVipListFail(String errorCode, String error, String errorDetail) {
        GameActionController.getInstance().reportGiftFail(getActivity(), from, errorCode, error, errorDetail, shiwan);
        isGetDataSuccess = false;
        loadingViewInside.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        flDataError.setVisibility(View.VISIBLE);
    }

    private void showListView(List<VipProduct> vipProducts) {
        // A fresh adapter is built on every successful load, so a retry replaces the whole list
        // rather than appending to it.
        vipInPayAdapter = new VipInPayAdapter(getActivity(), vipProducts);
        vipInPayAdapter.setEntranceAndFrom(entrance, from);
        payChannelView.setAdapter(vipInPayAdapter);
    }

    private void toKnowAboutVIPFragment() {
        GameVIPSidebarFragment vipFragment = new GameVIPSidebarFragment();
        // Inside MimeLinSlidebarActivity the VIP fragment goes into the pps_fragment_bady
        // container and the window is resized to the full display metrics; inside PPSUserActivity
        // the default container is used; in any other activity the click does nothing beyond the
        // report.
        if (getActivity() instanceof MimeLinSlidebarActivity) {
            ((BaseFragmentActivity) getActivity()).replaceFragment(this, vipFragment,
                    false, R.id.pps_fragment_bady);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getActivity().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        } else if (getActivity() instanceof PPSUserActivity) {
            ((BaseFragmentActivity) getActivity()).replaceFragment(this, vipFragment, false);
        }
    }

    /**
     * vip选择支付渠道页关闭按钮点击报数,无论拉取数据成功失败
     * 拉取失败进入本页point_id为66,
     * 拉取成功进入本页point_id为65.
     */
    private void viewCloseClickPingBack() {
        String point_id = "";
        if (isGetDataSuccess == true) {
            point_id = "65";
        } else {
            point_id = "66";
        }

        GameActionController.getInstance().reportClose(getActivity(), point_id);
    }


    @Override
    public void getVipCardListSuccess(List<VipProduct> data, SpecialOfferCard specialOfferCard) {
        //假如有特惠卡，插入到列表首位
        VipProduct specialVipProduct = specialOfferCardConvert2VipInPayMode(specialOfferCard);
        if (specialVipProduct != null) {
            // Inserting at index 0 changes the presenter's list in place; when the converter
            // returns null the list is shown unchanged.
            data.add(0, specialVipProduct);
        }

        showListView(data);
        vipInPayAdapter.notifyDataSetChanged();
        onGetVipListSuccess();
    }

    @Override
    public void getVipCardListFailed(String errorCode, String error, String errorDetail) {
        onGetVipListFail(errorCode, error, errorDetail);
    }

    private VipProduct specialOfferCardConvert2VipInPayMode(SpecialOfferCard sp) {
        // Copies seven fields from the special offer card; a null card yields null, which the
        // caller reads as no special offer.
        VipProduct product = new VipProduct();

        if (sp != null) {
            product.setProductId(sp.getProductId());
            product.setName(sp.getName());
            product.setVipType(sp.getVipType());
            product.setExpireDays(sp.getExpireDays());
            product.setOriginalPrice(sp.getOriginalPrice());
            product.setDiscountPrice(sp.getDiscountPrice());
            product.setDiscounted(sp.getDiscounted());
        } else {
            product = null;
        }
        return product;

    }
}
