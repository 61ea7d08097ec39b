/*
 * Side-panel home grid with the account name, masked phone, avatar, VIP details and entries for
 * gifts, forum, activities, messages, support and the user centre. The toWhere argument chooses
 * the path: values 1 to 5 open a panel directly and return no view, and any other value starts the
 * VIP query and inflates the grid. When a view exists, onViewCreated finds the widgets, fills in
 * account data, registers for red-point changes and reports the view. The grid stays hidden behind
 * a loading view until a VIP callback calls showUIBaseOnVIP. The red-point listener is removed
 * again in onDestroyView.
 */
package com.mimelin.sdk.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GameADDialog;
import com.mimelin.sdk.activity.widget.LoadingViewInside;
import com.mimelin.sdk.activity.widget.RoundImageView;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.presenter.GameVipIdListener;
import com.mimelin.sdk.presenter.SidebarPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NineGridFragment extends BaseFragment implements View.OnClickListener, SlidebarRedPointController.RedPointListener, GameVipIdListener {

    TextView mUserName;

    TextView mPhone;

    LinearLayout iconView;

    ImageView logoIcon;

    private ImageView userEyeIcon;

    ImageView crownIcon;

    RoundImageView mUserIcon;

    LinearLayout mGiftLayout;

    LinearLayout mForumLayout;

    LinearLayout mActivityLayout;

    LinearLayout mMessageBox;

    LinearLayout mCustomLayout;

    LinearLayout user_center;

    ImageView mGiftIcon;

    ImageView mMsgIcon;

    ImageView mActivityIcon;

    ImageView mCloseIcon;

    private LinearLayout funcLayout;

    private LoadingViewInside loadingViewInside;

    TextView mVIPText;

    ImageView mVIPBtn;

    View mView;

    /**
     * One cached instance, created on the first getInstance call and returned on every later call.
     * getInstance sets no arguments, but onCreate reads them, so arguments must be set before the
     * fragment is added.
     */
    private static NineGridFragment instance = null;

    public static NineGridFragment getInstance() {
        if(instance == null) {
            instance = new NineGridFragment();
        }
        return instance;
    }

    private int toWhere = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing, which selects the grid branch. A fragment with
        // no arguments at all fails here.
        toWhere = getArguments().getInt("toWhere");
    }


    /**
     * This fragment is passed in and implements GameVipIdListener, whose two callbacks show the
     * grid after loadVipState.
     */
    SidebarPresenter presenter = new SidebarPresenter(this);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;
        // Worked mapping: toWhere 1 opens panel 2 (gifts), 2 opens 1 (support), 3 sets page type 3
        // and opens 16 (activities), 4 opens 14 (forum), and 5 flags the ad dialog and opens 3
        // (user centre). These panel numbers match the click handler. All five return null, so
        // onViewCreated is never called.
        if (toWhere == 1) {
            presenter.openPanel(getActivity(), 2);
        } else if (toWhere == 2) {
            presenter.openPanel(getActivity(), 1);
        } else if (toWhere == 3) {//活动
            presenter.setPageType(3);
            presenter.openPanel(getActivity(), 16);
        } else if (toWhere == 4){//论坛
            presenter.openPanel(getActivity(), 14);
        } else if(toWhere == 5) {
            GameADDialog.isFromADDialog = true;
            presenter.openPanel(getActivity(), 3);
        } else {
            //查询用户 vip 等级，回调对视图进行不同的赋值
            presenter.loadVipState();
            mView = inflater.inflate(R.layout.nine_grid_fragment, container, false);
            rootView = mView;
        }

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        initData();

        // Paired with removeListener in onDestroyView, so the controller stops calling
        // updateAdapter once the view is gone.
        SlidebarRedPointController.getInstance().addListener(this);
        //显示侧边栏的时候上报一下
        StatReporter2.getInstance(getActivity()).reportSideView();
        // Reports "1" if either a new message or a new gift is flagged, otherwise "0". The gift
        // and message taps below use the same rule.
        StatReporter2.getInstance(getActivity()).reportView(SlidebarRedPointController.isHasNewMsg || SlidebarRedPointController.isHasNewGift ? "1" : "0");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SlidebarRedPointController.getInstance().removeListener(this);
    }

    private void initViews(View v) {

        mUserName = (TextView) v.findViewById(R.id.nine_grid_account);
        mPhone = (TextView) v.findViewById(R.id.nine_grid_phone);


        iconView = v.findViewById(R.id.nine_grid_user_icon);
        logoIcon = v.findViewById(R.id.nine_grid_logo);
        userEyeIcon = v.findViewById(R.id.nine_grid_user_eye);
        crownIcon = v.findViewById(R.id.nine_grid_vip_crown);
        // Built in code with Color.GREEN and not yet in the layout. showUserIcon adds it later,
        // unless a VIP replaces it first.
        mUserIcon = new RoundImageView(getActivity(), Color.GREEN);

        mGiftLayout = v.findViewById(R.id.nine_grid_gift_layout);
        mForumLayout = v.findViewById(R.id.nine_grid_forum_layout);
        mActivityLayout = v.findViewById(R.id.nine_grid_activity_layout);
        mMessageBox = v.findViewById(R.id.nine_grid_msg_layout);
        mCustomLayout = v.findViewById(R.id.nine_grid_custom_layout);
        user_center = v.findViewById(R.id.user_center);


        mGiftIcon = v.findViewById(R.id.nine_grid_gift_icon);
        mMsgIcon = v.findViewById(R.id.nine_grid_msg_icon);
        mActivityIcon = v.findViewById(R.id.nine_grid_activity_icon);
        mCloseIcon = v.findViewById(R.id.slidebar_nine_grid_setting_icon);
        funcLayout = v.findViewById(R.id.func_layout);
        loadingViewInside = v.findViewById(R.id.user_center_in_loading);
        mVIPText = v.findViewById(R.id.vip_text);
        mVIPBtn = v.findViewById(R.id.vip_btn);

        // Hides the grid until the VIP state is known. showUIBaseOnVIP reverses each of these six
        // settings.
        loadingViewInside.setVisibility(View.VISIBLE);
        funcLayout.setVisibility(View.INVISIBLE);
        user_center.setVisibility(View.INVISIBLE);
        logoIcon.setVisibility(View.INVISIBLE);
        mVIPText.setVisibility(View.INVISIBLE);
        mVIPBtn.setVisibility(View.INVISIBLE);



        mGiftLayout.setOnClickListener(this);
        mForumLayout.setOnClickListener(this);
        mActivityLayout.setOnClickListener(this);
        mMessageBox.setOnClickListener(this);
        mCustomLayout.setOnClickListener(this);
        user_center.setOnClickListener(this);
        mCloseIcon.setOnClickListener(this);
        mVIPBtn.setOnClickListener(this);
    }

    private void initData() {
        presenter.showAccountName(mUserName);
        presenter.showMaskedPhone(getActivity(), mPhone);
        presenter.loadUserIcon(getActivity(),mUserIcon);
        presenter.fetchAccountInfo(getActivity());
        updateAdapter();

        //进入侧栏先清除小红点
        SlidebarRedPointController.getInstance().noticeAllListener(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.slidebar_nine_grid_setting_icon:
                presenter.closeActivity(getActivity());
                break;
            case R.id.user_center:
                presenter.openPanel(getActivity(), 3);
                StatReporter2.getInstance(getActivity()).reportCenter("0");
                break;
            case R.id.vip_btn:
                VipInPayFragment fragment = new VipInPayFragment();
                Bundle args = new Bundle();
                args.putString("from", "25");
                args.putString("entrance", "1");
                fragment.setArguments(args);
                // Replaces the whole panel body with the VIP purchase page, passing from "25" and
                // entrance "1". There is no back-stack entry, so going back does not return to the
                // grid.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.pps_fragment_bady, fragment);
                fragmentTransaction.commit();
                break;
            case R.id.nine_grid_gift_layout:
                presenter.openPanel(getActivity(), 2);
                StatReporter2.getInstance(getActivity()).reportWelfare(SlidebarRedPointController.isHasNewMsg || SlidebarRedPointController.isHasNewGift ? "1" : "0");
                break;
            case R.id.nine_grid_forum_layout:
                presenter.openPanel(getActivity(), 14);
                StatReporter2.getInstance(getActivity()).reportBbs("0");
                break;
            case R.id.nine_grid_activity_layout:
                presenter.openPanel(getActivity(), 16);
                StatReporter2.getInstance(getActivity()).reportActivate("0");
                break;
            case R.id.nine_grid_msg_layout:
                presenter.openPanel(getActivity(), 11);
                StatReporter2.getInstance(getActivity()).reportMessageBox(SlidebarRedPointController.isHasNewMsg || SlidebarRedPointController.isHasNewGift ? "1" : "0");
                break;
            case R.id.nine_grid_custom_layout:
                // The support entry also records a confirm count before opening panel 1.
                GameActionController.getInstance().reportConfirmTimes(getActivity(), "25", 0);
                presenter.openPanel(getActivity(), 1);
                StatReporter2.getInstance(getActivity()).reportFaq("0");
                break;

        }
    }

    @Override
    public void onListener(int code) {
        // The red-point controller may call from any thread, and updateAdapter changes ImageViews,
        // so the update is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAdapter();
            }
        });

    }

    public void updateAdapter() {
        // The icons stay null until initViews runs, or for good when onCreateView returned no
        // view, so the refresh is skipped then.
        if (mGiftIcon == null || mMsgIcon == null || mActivityIcon ==null) {
            return;
        } else {
            presenter.refreshRedPoints(getActivity(), mGiftIcon , mMsgIcon , mActivityIcon);
        }
    }

    private void showUIBaseOnVIP() {

        loadingViewInside.setVisibility(View.GONE);
        funcLayout.setVisibility(View.VISIBLE);
        user_center.setVisibility(View.VISIBLE);
        logoIcon.setVisibility(View.VISIBLE);
        mVIPText.setVisibility(View.VISIBLE);
        mVIPBtn.setVisibility(View.VISIBLE);

        // Only when the game VIP flag is "1" is the avatar rebuilt in VIP gold and reloaded and
        // the VIP decorations shown. Otherwise the green avatar from initViews is kept.
        if ("1".equals(SessionInfo.getInstance().getGameVip())) {
            mUserIcon = new RoundImageView(getActivity(), getResources().getColor(R.color.iqiyigame_vip_gold));

            presenter.loadUserIcon(getActivity(), mUserIcon);
            showVipView();
            // 显示 VIP 设置
        }
        // Adds whichever avatar is current to iconView. For a VIP, the green one from initViews
        // was never added, so only the gold one appears.
        showUserIcon();

    }

    private void showUserIcon() {

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mUserIcon.setLayoutParams(layoutParams);
        mUserIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.addView(mUserIcon);

    }

    private void showVipView() {

        mGiftIcon.setImageResource(R.drawable.slidebar_gift_vip);
        mActivityIcon.setImageResource(R.drawable.activity_vip);
        logoIcon.setImageResource(R.drawable.iqiyi_logo_vip);
        crownIcon.setVisibility(View.VISIBLE);
        userEyeIcon.setImageResource(R.drawable.iqiyi_game_user_center_eye_vip);
        mVIPBtn.setImageResource(R.drawable.renew_vip);

        String expireTime = SessionInfo.getInstance().getGameVipEndTime();
        int expireDay = transactExpireTimeToDay(expireTime);
        // More than 7 days left shows the yyyy-MM-dd part, the first 10 characters of the end
        // time. 7 days or fewer, including 0 after a parse failure, shows the day count.
        if (expireDay > 7) {
            String date = expireTime.substring(0,10);
            mVIPText.setText(String.format(getString(R.string.iqiyigame_vip_expired_date), date));
        } else {
            mVIPText.setText(String.format(getString(R.string.iqiyigame_vip_expired_day), expireDay));
        }

    }

    private int transactExpireTimeToDay(String expireTime) {
        // Current time in whole seconds, matching expireMall below.
        Long nowMall = System.currentTimeMillis() / 1000L;

        int expireDay = 0;

        // Parses with the pattern's fixed field order in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        try {

            Date d = format.parse(expireTime);
            Long expireMall = d.getTime() / 1000L;
            // Integer division truncates toward zero. For example, 7 days 23 hours left is 687600
            // s / 86400 = 7, which gives the day text. 12 hours past expiry gives 0.
            expireDay = (int) ((expireMall - nowMall) / 24L / 60L / 60L);

        } catch (ParseException e) {

        }

        // Stays 0 when the end time cannot be parsed.
        return expireDay;

    }

    @Override
    public void onGameVIPID() {
        // The VIP query can finish after the fragment has detached, and then the UI is left alone.
        if (getActivity() != null) {

            showUIBaseOnVIP();
            presenter.refreshRedPoints(getActivity(), mGiftIcon, mMsgIcon, mActivityIcon);

        }
    }

    @Override
    public void onGameNonVIPID() {
        // Non-VIP users get the same reveal and red-point refresh. Only the check inside
        // showUIBaseOnVIP separates the two cases.
        if (getActivity() != null) {

            showUIBaseOnVIP();
            presenter.refreshRedPoints(getActivity(), mGiftIcon, mMsgIcon, mActivityIcon);

        }
    }
}
