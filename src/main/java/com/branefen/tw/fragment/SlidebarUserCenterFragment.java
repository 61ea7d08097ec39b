/*
 * User-centre page of the side bar, showing the user's icon, account and phone. Taps lead to the
 * bind-phone page, recharge inquiry, common problems, or back to the nine-grid page.
 * SlidebarPresenter fills the views through the getters this fragment implements. It reloads on
 * every onResume, so the page shows fresh data each time it returns to the front, and by then
 * onCreateView has already assigned the views.
 */
package com.branefen.tw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.branefen.tw.presenter.ISlidebarView;
import com.branefen.tw.presenter.SlidebarPresenter;
import com.branefen.tw.widget.RoundImageView;
import com.mimelin.sdk.R;

public class SlidebarUserCenterFragment extends BaseFragment implements View.OnClickListener, ISlidebarView.ISlidebarUserCenterView {
    private ImageView backBtn;
    private ImageView closeBtn;
    private RoundImageView userIcon;
    private Button bindPhoneBtn;
    private TextView account;
    private TextView phone;
    private TextView bottomPhone;
    private LinearLayout recharge_check;
    private LinearLayout common_problem;

    /**
     * Created at field initialisation with this fragment as its view, before any view exists.
     */
    private SlidebarPresenter slidebarPresenter = new SlidebarPresenter(this);


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment, container, false);

        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the views the presenter reaches through the getters are
        // already set.
        slidebarPresenter.loadData();
    }

    private void initView(View view) {
        backBtn = (ImageView) view.findViewById(R.id.user_center_back);
        closeBtn = (ImageView) view.findViewById(R.id.user_center_close);
        userIcon = (RoundImageView) view.findViewById(R.id.user_center_icon);
        bindPhoneBtn = (Button) view.findViewById(R.id.user_center_bind_phone);
        account = (TextView) view.findViewById(R.id.user_center_account);
        phone = (TextView) view.findViewById(R.id.user_center_phone);
        recharge_check = (LinearLayout) view.findViewById(R.id.user_center_recharge_check);
        common_problem = (LinearLayout) view.findViewById(R.id.user_center_common_problem_layout);
        bottomPhone = (TextView) view.findViewById(R.id.user_center_user_bind_phone_text);
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        bindPhoneBtn.setOnClickListener(this);
        recharge_check.setOnClickListener(this);
        common_problem.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_back:
                // finish() only schedules the activity's end, so getActivity() is still usable as
                // a context for starting the nine-grid page just below.
                getActivity().finish();
                Bundle params = new Bundle();
                // The nine-grid page is opened with isShowTile set to false.
                params.putBoolean("isShowTile", false);
                MimeLinPagerSkipController.startSubFragment(getActivity(), new NineGridFragment(), params);
                break;
            case R.id.user_center_bind_phone:
                // Swaps this page out of slidebar_content_body_1 for a new GameBindFragment.
                // Without addToBackStack, the back key does not return here.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                GameBindFragment bindFragment = new GameBindFragment();
                ft.replace(R.id.slidebar_content_body_1, bindFragment);
                ft.commit();
                break;
            case R.id.user_center_recharge_check:
                // recharge inquiry page
                SlidebarHomeFragment.getInstance().switchFragment(8,null);
                break;
            case R.id.user_center_common_problem_layout:
                // common problem page
                SlidebarHomeFragment.getInstance().switchFragment(1,null);
                break;
        }
    }

    /**
     * These getters give the presenter this fragment's views. They return null if called before
     * onCreateView.
     */
    @Override
    public Activity getUserCenterContext() {
        return this.getActivity();
    }

    @Override
    public RoundImageView getUserIcon() {
        return this.userIcon;
    }

    @Override
    public TextView getAccountText() {
        return this.account;
    }

    @Override
    public TextView getPhoneText() {
        return this.phone;
    }

    @Override
    public Button getBindPhoneBtn() {
        return this.bindPhoneBtn;
    }

    @Override
    public TextView getBottomPhone() {
        return this.bottomPhone;
    }
}
