/*
 * Drives the footer and status area under the recharge history list: a "more" button found inside
 * the given container, plus a LoadingView for loading, empty and reload states. The caller reports
 * each phase through setState with one of the state constants, and every call first resets to a
 * neutral look, with the button hidden, content shown and the list visible, then applies that
 * state.
 */
package com.branefen.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.R;

public class SliderbarRechargeInquiryListBottmAdapter {
    private Button moreBtn;
    private LoadingView tips;
    private Context context;
    private View targetList;

    /**
     * State codes passed to setState; an unknown code leaves only the reset applied.
     */
    public static final int state_loading = 0;// 获取数据中
    public static final int state_has_more = 1;// 有更多
    public static final int state_no_more = 2;// 没有更多
    public static final int state_no_history = 3;// 没有历史的充值记录
    public static final int state_net_fail_and_list_0 = 4;// 网络失败，列表为空

    public SliderbarRechargeInquiryListBottmAdapter(Context context_, ViewGroup target,View targetList_,LoadingView tips_) {
        moreBtn = (Button)target.findViewById(R.id.sliderbar_bottom_more_btn);
        targetList = targetList_;
        tips = tips_;
        context = context_;
        moreBtn.setVisibility(View.GONE);
    }

    /**
     * isEmpty matters only for state_loading: true shows the no-data tip instead of the loading
     * indicator.
     */
    public void setState(int state,boolean isEmpty){

        moreBtn.setVisibility(View.GONE);
        tips.showContent();
        targetList.setVisibility(View.VISIBLE);
        switch (state) {
        case state_loading:
            if (isEmpty==true) {
                tips.showNoData("");
            }else{
                tips.showLoading();
            }
            break;
        case state_has_more:
            // Only this state shows the button, with its label taken from resources.
            moreBtn.setText(R.string.sliderbar_recharge_inquuiry_str3);
            moreBtn.setVisibility(View.VISIBLE);
            break;
        case state_no_more:
            moreBtn.setVisibility(View.GONE);
            break;
        // The list stays visible here as well; only the LoadingView switches to a no-data message
        // or, in the next case, a reload prompt.
        case state_no_history:
            tips.showNoData("");
            break;
        case state_net_fail_and_list_0:
            tips.showReload(R.string.slidebar_getdata_fail_reload);
            break;
        default:
            break;
        }

    }


}
