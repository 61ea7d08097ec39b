/*
 * User center screen showing the avatar, account, phone, level, coin balance and menu rows. A "1"
 * from getGameVip switches the whole screen to gold VIP styling. The avatar is built in code and
 * added to iconView, after initView has found all the views it needs. On every onResume,
 * VoucherPresenter refreshes user info and writes into the views through the getters. Session
 * callbacks go to callOn, which copies level and coins from AppContext.growthInfo. Menu clicks
 * mostly call SlidebarHomeFragment.switchFragment with a key and send a stats report. Logout and
 * back finish the activity.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.SessionListenerManager;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppContext;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.RoundImageView;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.presenter.VoucherPresenter;
import com.mimelin.sdk.presenter.UserCenterView;

/**
 * 用户中心fragment
 */
public class SlidebarUserCenterFragment extends BaseFragment implements View.OnClickListener, SessionListenerManager.OnCallListener, UserCenterView {
    /**
     * Not in the layout; showUserIcon creates it with a border colour that depends on VIP state.
     */
    private RoundImageView userIcon;
    private TextView account;
    private Button bindPhoneBtn;
    private TextView phone;
    private ImageView backBtn;
    private ImageView closeBtn;
    private LinearLayout recharge_check;
    private LinearLayout modify_password;
    private LinearLayout common_problem;
    TextView mUserLevel;
    LinearLayout mUserLevelLayout;
    TextView mMoney;
    LinearLayout mMoneyLayout;
    //用于退出登录按钮
    Button logoutBtn;

    private LinearLayout addressInfo;
	private RelativeLayout idInfo;

    private ImageView logoutImage;
    LinearLayout mUserLevelLayoutVIP;
    TextView mUserLevelVIP;
    
    private LinearLayout iconView;
    private ImageView crownIcon;
    private ImageView idIcon;
    private ImageView modifyPwdIcon;
    private ImageView rechargeCheckIcon;
    private ImageView addressIcon;
    private ImageView problemIcon;
    private TextView idInfoText;
    private TextView vipExpireTimeText;
    private LinearLayout qiBeiLayout;
    private TextView qiBeiNumText;

    /**
     * Built when the field is initialised, with this fragment as its UserCenterView, so it is
     * ready before onResume calls it.
     */
    private VoucherPresenter slidebarPresenter = new VoucherPresenter(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered on every view creation and cleared through clearCallbacks in onDestroy.
        SessionListenerManager.getInstance().addCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Inflated without a parent, so the root's XML layout_ attributes are not applied.
        rootView = inflater.inflate(R.layout.user_center_fragment, null);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so data changed on sub-screens such as phone binding shows up on
        // return.
        slidebarPresenter.refreshUserInfo();
    }

    private void initView(View v) {
        backBtn = (ImageView) v.findViewById(R.id.user_center_back);
        closeBtn = (ImageView) v.findViewById(R.id.user_center_close);
        bindPhoneBtn = (Button) v.findViewById(R.id.user_center_bind_phone);
        account = (TextView) v.findViewById(R.id.user_center_account);
        phone = (TextView) v.findViewById(R.id.user_center_phone);
        recharge_check = (LinearLayout) v.findViewById(R.id.user_center_recharge_check);
        modify_password = (LinearLayout) v.findViewById(R.id.user_center_modify_password_layout);
        common_problem = (LinearLayout) v.findViewById(R.id.user_center_common_problem_layout);

        mUserLevel = (TextView) v.findViewById(R.id.user_center_level);
        mUserLevelLayout = (LinearLayout) v.findViewById(R.id.user_center_level_layout);
        mMoney = (TextView) v.findViewById(R.id.slidebar_user_center_money);
        mMoneyLayout = (LinearLayout) v.findViewById(R.id.user_center_money_layout);

        addressInfo = (LinearLayout)v.findViewById(R.id.user_center_address_layout);
        idInfo = (RelativeLayout)v.findViewById(R.id.user_center_id_layout);
        logoutBtn = (Button) v.findViewById(R.id.user_center_logout);

        //vip
        iconView = (LinearLayout)v.findViewById(R.id.user_center_icon);
        crownIcon = (ImageView)v.findViewById(R.id.user_center_vip_crown);
        idIcon = (ImageView)v.findViewById(R.id.icon);
        addressIcon = (ImageView)v.findViewById(R.id.user_center_address_icon);
        rechargeCheckIcon = (ImageView)v.findViewById(R.id.user_center_recharge_icon);
        modifyPwdIcon = (ImageView)v.findViewById(R.id.user_center_modify_pwd_icon);
        problemIcon = (ImageView)v.findViewById(R.id.user_center_common_problem_icon);
        logoutImage = (ImageView)v.findViewById(R.id.user_center_logout_vip);
        idInfoText = (TextView)v.findViewById(R.id.user_center_id_text);
        vipExpireTimeText = (TextView)v.findViewById(R.id.vip_expire_time);
        mUserLevelLayoutVIP = (LinearLayout) v.findViewById(R.id.user_center_level_layout_vip);
        mUserLevelVIP = (TextView) v.findViewById(R.id.user_center_level_vip);
        qiBeiLayout = (LinearLayout) v.findViewById(R.id.user_center_qibei_layout);
        qiBeiNumText = (TextView) v.findViewById(R.id.slidebar_user_center_qibei_num);
        
        // Runs after every findViewById above, because showUserIcon and showVipView change the
        // icon, qibei and VIP views.
        showUserIcon();

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        bindPhoneBtn.setOnClickListener(this);
        recharge_check.setOnClickListener(this);
        common_problem.setOnClickListener(this);
        modify_password.setOnClickListener(this);
		addressInfo.setOnClickListener(this);

		idInfo.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);

        logoutImage.setOnClickListener(this);
    }


    /**
     * Shared by the text logout button and the VIP logout image.
     */
    private void  onLogoutClick(){
        // 退出登录
        try {
            // Switches account with source code "25". If ppsChangeAccount throws, finish below is
            // skipped and the activity stays open. The exception is only printed.
            new OpenController().ppsChangeAccount(getActivity(), "25");
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_back:
                // finish does not stop this method, so NineGridFragment with "isShowTile" false is
                // still started after the current activity is told to close.
                getActivity().finish();
                // 部分跳轉，使用startSubFragment，用于单个fragment点击操作
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowTile", false);
                MimeLinPagerSkipController.startSubFragment(getActivity(), new NineGridFragment(), bundle);
                break;
            case R.id.user_center_close:
                getActivity().finish();
                break;
			// Each menu row opens its sub-screen by passing a key to the home fragment, with null
			// as the second argument.
			case R.id.user_center_id_layout:
				//实名认证
				SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_IDENTITY, null);
				break;

            // Only one of these two views is visible: showVipView hides the button and shows the
            // image for VIP users.
            case R.id.user_center_logout:
            case R.id.user_center_logout_vip:
                onLogoutClick();
                break;
            case R.id.user_center_bind_phone:
                SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_BIND_PHONE, null);
                // Binding sends two reports: a bind stat with "0" and a game action event with
                // "22".
                StatReporter2.getInstance(getActivity()).reportBind("0");
                GameActionController.getInstance().reportEvent(getActivity(), "22");
                break;
			case R.id.user_center_address_layout:
				//地址信息
				SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_ADDRESS, null);
				break;
            case R.id.user_center_recharge_check:
                SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_INQUIRY, null);
                // The recharge-query stat is sent after the switch to the inquiry screen.
                StatReporter2.getInstance(getActivity()).reportQueryPay("0");
                break;
            case R.id.user_center_modify_password_layout:
                StatReporter2.getInstance(getActivity()).reportChangePasswd("0");
                // A password change needs a bound phone. An empty or null phone only shows a
                // toast. getUserSession must be non-null here.
                if(StringUtils2.isEmpty(AccountManager.getInstance().getUserSession().getPhone())){
                    Toast.makeText(getActivity(), R.string.slidebar_phone_unbound,Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_PWD_Verify, null);
                }
                break;
            case R.id.user_center_common_problem_layout:
                SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_COMMON_PROBLEM, null);
                StatReporter2.getInstance(getActivity()).reportCommonQuestion("0");
                break;
        }
    }

    @Override
    public Activity getUserCenterContext() {
        return getActivity();
    }

    @Override
    public RoundImageView getUserIcon() {
        return userIcon;
    }

    @Override
    public TextView getAccountText() {
        return account;
    }

    @Override
    public TextView getPhoneText() {
        return phone;
    }

    @Override
    public Button getBindPhoneBtn() {
        return bindPhoneBtn;
    }

    @Override
    public TextView getUserLevelText() {
        return mUserLevel;
    }

    @Override
    public TextView getMoneyText() {
        return mMoney;
    }

    public LinearLayout getUserLayout() {
        return mUserLevelLayout;
    }

    public LinearLayout getUserLayoutVIP() {
        return mUserLevelLayoutVIP;
    }

    public TextView getUserLevelTextVIP() {
        return mUserLevelVIP;
    }

    @Override
    public void callOn() {
        // Does nothing until the views exist and growthInfo is set. For a VIP user the plain level
        // row is hidden and the VIP row gets the level. Both plain fields are set either way; for
        // example level 5 with 120 coins shows "5" and "120".
        if (mUserLevel != null && mMoney != null && AppContext.growthInfo != null) {
            if ("1".equals(SessionInfo.getInstance().getGameVip())) {
                mUserLevelLayout.setVisibility(View.GONE);
                mUserLevelLayoutVIP.setVisibility(View.VISIBLE);
                mUserLevelVIP.setText("" + AppContext.growthInfo.getLevel());
            }
            mUserLevel.setText("" + AppContext.growthInfo.getLevel());
            mMoney.setText("" + AppContext.growthInfo.getGoldCoin());
        }

    }

    /**
     * Left empty; the off callback changes nothing on this screen.
     */
    public void callOff() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback registration made in onViewCreated so the manager no longer calls
        // this fragment.
        SessionListenerManager.getInstance().clearCallbacks();
    }

    //按会员状态创建头像视图
    private void showUserIcon() {
        Activity context = getActivity();
        // Only the exact string "1" counts as VIP: it gets the gold colour from resources plus the
        // VIP view changes. Any other value, null included, gets Color.GREEN.
        if("1".equals(SessionInfo.getInstance().getGameVip())){
            userIcon=new RoundImageView(context,getResources().getColor(R.color.iqiyigame_vip_gold));
            showVipView();
        }
        else
            userIcon=new RoundImageView(context,Color.GREEN);
        // The qibei row shows only when the count is non-empty.
        String qiBeiNum = SessionInfo.getInstance().getQibeiAvailableNumber();
        // Both null and "" hide the qibei row.
        if(TextUtils.isEmpty(qiBeiNum)){
            qiBeiLayout.setVisibility(View.GONE);
        }
        else{
            qiBeiLayout.setVisibility(View.VISIBLE);
            qiBeiNumText.setText(qiBeiNum);
        }
        // MATCH_PARENT with FIT_XY makes the avatar fill the whole iconView container.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        userIcon.setLayoutParams(lp);
        userIcon.setScaleType(ImageView.ScaleType.FIT_XY);	//fitxy充满空间

        // The avatar is added in code each time initView runs, into the newly inflated iconView.
        iconView.addView(userIcon);
    }
    
    /**
     * Called only from showUserIcon for VIP users, after all the views it touches have been looked
     * up.
     */
    private void showVipView() {
    	 //皇冠图标
        crownIcon.setVisibility(View.VISIBLE);
   	 	idIcon.setImageResource(R.drawable.user_center_id_edit_icon_vip);
        //退出文字改为退出图片
        logoutBtn.setVisibility(View.GONE);
        logoutImage.setVisibility(View.VISIBLE);
        
        //涉及到文本颜色改变的
        idInfoText.setTextColor(getResources().getColor(R.color.iqiyigame_vip_gold));
        bindPhoneBtn.setTextColor(getResources().getColor(R.color.iqiyigame_vip_gold));
        
        //图标改变
        addressIcon.setImageResource(R.drawable.user_center_address_icon_vip);
        rechargeCheckIcon.setImageResource(R.drawable.user_center_recharge_check_icon_vip);
        modifyPwdIcon.setImageResource(R.drawable.user_center_modify_password_icon_vip);
        problemIcon.setImageResource(R.drawable.user_center_common_problem_icon_vip);
        
        //会员到期时间
        String vipExpireTime = SessionInfo.getInstance().getGameVipEndTime();
        // Keeps the first 10 characters: a 19-character value is cut to 10, and shorter values are
        // shown whole. getGameVipEndTime must not return null.
        if(vipExpireTime.length() >= 10){
       	 vipExpireTime = vipExpireTime.substring(0, 10);
        }
        // The possibly shortened date is followed by a localized suffix string, e.g. "2030-01-01"
        // plus the expire text.
        vipExpireTimeText.setText(vipExpireTime + getString(R.string.slidebar_vouchersp_expire));
      }

}
