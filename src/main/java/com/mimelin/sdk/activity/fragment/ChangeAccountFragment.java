/*
 * Shows a prompt with three controls: close, switch account, and view VIP welfare. Switching
 * account posts an RxManager event, sets result 2050, finishes the host activity and starts the
 * change-account flow through OpenController. The welfare button reports the gift-list view and
 * opens GameVIPSidebarFragment with the isFromChangeAccount flag set. The RxManager lives from
 * onCreateView to onDestroy.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.BaseFragmentActivity;
import com.mimelin.sdk.activity.MimeLinSlidebarActivity;
import com.mimelin.sdk.activity.PPSUserActivity;
import com.mimelin.sdk.controller.OpenController;

public class ChangeAccountFragment extends BaseFragment implements View.OnClickListener{

    private RxManager mRxmanager;
    private Button changeAccountBtn;
    private Button viewVIPWelfareBtn;
    private ImageView closeBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRxmanager = new RxManager();
        View layout = inflater.inflate(R.layout.fragment_change_account, container,
                false);
        changeAccountBtn = (Button) layout.findViewById(R.id.vip_inpay_change_account);
        viewVIPWelfareBtn = (Button) layout.findViewById(R.id.vip_inpay_view_vip_welfare);
        closeBtn = (ImageView) layout.findViewById(R.id.vip_inpay_change_account_close);

        changeAccountBtn.setOnClickListener(this);
        viewVIPWelfareBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vip_inpay_change_account_close:
                    // Closing only finishes the activity, with no result set and no event posted.
                    getActivity().finish();
                break;
            case R.id.vip_inpay_change_account:
                {
                    // Listeners subscribed to this key receive true before the activity closes.
                    mRxmanager.post("vip_inpay_guest_change_account", true);
                    getActivity().setResult(2050);
                    // finish() only schedules the activity's end, so getActivity() still returns
                    // it for the ppsChangeAccount call below.
                    getActivity().finish();
                    OpenController controller = new OpenController();
                    //登录
                    controller.ppsChangeAccount(getActivity(), "74");
                }

                break;
            case R.id.vip_inpay_view_vip_welfare:
                {
                    // The report is sent for every host activity, even one that matches neither
                    // branch below and so opens nothing.
                    GameActionController.getInstance().reportGiftList(getActivity(), "74");
                    GameVIPSidebarFragment sidebarFragment = new GameVIPSidebarFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromChangeAccount", true);
                    sidebarFragment.setArguments(bundle);
                    // In PPSUserActivity the normal replace is used. In MimeLinSlidebarActivity
                    // the fragment goes into pps_fragment_bady and the window is stretched to the
                    // full display size.
                    if (getActivity() instanceof PPSUserActivity) {
                        replaceFragment(sidebarFragment);
                    } else if (getActivity() instanceof MimeLinSlidebarActivity) {
                        ((BaseFragmentActivity) getActivity()).replaceFragment(this, sidebarFragment,
                                false, R.id.pps_fragment_bady);
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        getActivity().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
                    }
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the RxManager created in onCreateView once the fragment is destroyed.
        mRxmanager.clear();
    }
}
