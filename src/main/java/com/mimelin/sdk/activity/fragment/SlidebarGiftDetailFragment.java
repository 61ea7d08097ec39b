/*
 * Shows one gift's details and lets the user claim it or copy its code; GiftDetailPresenter does
 * the work through the GiftDetailView getters. The views are found in onActivityCreated before the
 * presenter loads the arguments and fills them, and that order must hold. Back removes this
 * fragment from the activity's fragment manager and then calls the refresh callback so the screen
 * beneath can update. Close finishes the whole activity.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.presenter.GiftDetailPresenter;
import com.mimelin.sdk.presenter.GiftDetailView;

public class SlidebarGiftDetailFragment extends BaseFragment implements View.OnClickListener, GiftDetailView {
    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView giftName;
    private TextView giftCode;
    private TextView giftContent;
    private Button copyBtn;
    private Button getBtn;
    private TextView getGiftWay;
    private ImageView giftIcon;
    /**
     * Optional and set by the caller through setRefreshCallBack. When it is null, a back tap only
     * removes the fragment.
     */
    private IRefreshGiftCallBack iRefreshGiftCallBack;
    private GiftDetailPresenter giftDetailPresenter;
    private ImageView vipTipIcon;
    View rootView;

    public SlidebarGiftDetailFragment() {
        // The presenter is bound to this at construction, before any view exists, so it must use
        // the getters only after initViews has run.
        this.giftDetailPresenter = new GiftDetailPresenter(this);
    }

    public void setRefreshCallBack(IRefreshGiftCallBack callBack) {
        this.iRefreshGiftCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters declared on the root element of the
        // layout are not applied.
        rootView = inflater.inflate(R.layout.slidebar_mimelin_activity_gift_detail,
            null);
        return rootView;
    }

    @Override
     public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews has to run first, because loadArguments and showGiftDetail are called after it
        // and the view getters return null until then.
        initViews(rootView);
        giftDetailPresenter.loadArguments();
        giftDetailPresenter.showGiftDetail();
    }

    private void initViews(View view) {
        giftIcon = (ImageView) view.findViewById(R.id.slidebar_gift_detail_gift_icon);
        giftName = (TextView) view.findViewById(R.id.slidebar_gift_detail_name);
        giftCode = (TextView) view.findViewById(R.id.slidebar_gift_detail_gift_code);
        copyBtn = (Button) view.findViewById(R.id.slidebar_gift_detail_copy);
        getBtn = (Button) view.findViewById(R.id.slidebar_gift_detail_get);
        giftContent = (TextView) view.findViewById(R.id.slidebar_gift_detail_content);
        getGiftWay = (TextView) view.findViewById(R.id.slidebar_gift_detail_get_gift_way);
        vipTipIcon = (ImageView) view.findViewById(R.id.gift_tip_vip);
        backIcon = (ImageView) view.findViewById(R.id.slidebar_gift_detail_back);
        closeIcon = (ImageView) view.findViewById(R.id.slidebar_gift_detail_close);
        getBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.slidebar_gift_detail_back:
                // commit only schedules the removal, so onRefresh runs before this fragment is
                // actually gone.
                backToGiftFragment();
                if (iRefreshGiftCallBack != null) {
                    iRefreshGiftCallBack.onRefresh();
                }
                break;
            case R.id.slidebar_gift_detail_close:
                // Closes the hosting activity outright, without calling the refresh callback.
                getActivity().finish();
                break;
            case R.id.slidebar_gift_detail_get:
                giftDetailPresenter.onReceiveClick();
                break;
            case R.id.slidebar_gift_detail_copy:
                giftDetailPresenter.copyGiftCode();
                break;
        }
    }

    private void backToGiftFragment() {
        // Removes just this fragment in a new transaction; it pops no back stack entry.
        FragmentTransaction giftFragment = getActivity().getSupportFragmentManager().
            beginTransaction();
        giftFragment.remove(this);
        giftFragment.commit();
    }

    @Override
    public Activity getGiftDetailContext() {
        return getActivity();
    }

    @Override
    public TextView getGiftName() {
        return giftName;
    }

    @Override
    public TextView getGiftContent() {
        return giftContent;
    }

    @Override
    public TextView getGiftWay() {
        return getGiftWay;
    }

    @Override
    public Button getCopyBtn() {
        return copyBtn;
    }

    @Override
    public TextView getGiftCode() {
        return giftCode;
    }

    @Override
    public Button getBtn() {
        return getBtn;
    }

    @Override
    public ImageView getGiftIcon() {
        return giftIcon;
    }

    @Override
    public Bundle getGiftDetailArguments() {
        // Returns null when the caller set no arguments.
        return getArguments();
    }

    @Override
    public ImageView getVipTipIcon() {
        return vipTipIcon;
    }

    /**
     * Implemented by whoever opens the detail screen. onRefresh is called once per back tap, after
     * the removal has been committed.
     */
    public interface IRefreshGiftCallBack {
        void onRefresh();
    }


}
