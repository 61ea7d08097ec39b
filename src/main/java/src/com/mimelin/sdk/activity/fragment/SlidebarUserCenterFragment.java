/*
 * Builds the user-center page of the side bar. onCreateView binds every view, then draws the
 * avatar, the VIP styling and the balance row from SessionInfo. The fragment registers with
 * UserInfoNotifier in onViewCreated and unregisters in onDestroy; callOn copies level and gold
 * coins from AppContext.growthInfo. Each onResume asks the VoucherPresenter to refresh user info,
 * and the presenter reads the views back through the UserCenterView getters. Taps finish the
 * activity, start NineGridFragment, switch SlidebarHomeFragment to a numbered page, send stats
 * reports or change account.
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
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.notify.UserInfoNotifier;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppContext;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.RoundImageView;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.presenter.VoucherPresenter;
import com.mimelin.sdk.presenter.UserCenterView;

public class SlidebarUserCenterFragment extends BaseFragment implements View.OnClickListener, UserInfoNotifier.Listener,UserCenterView
{
    private ImageView backBtn;
    private ImageView closeBtn;
    private Button bindPhoneBtn;
    Button logoutBtn;
    private TextView account;
    private TextView phone;
    private LinearLayout modify_password;
    private LinearLayout recharge_check;
    private LinearLayout common_problem;
    LinearLayout mUserLevelLayout;
    TextView mUserLevel;
    LinearLayout mMoneyLayout;
    TextView mMoney;
    /**
     * Created in code by showUserIcon rather than found in the layout, and added to iconView;
     * getUserIcon returns it.
     */
    private RoundImageView userIcon;
    private ImageView crownIcon;
    private ImageView idIcon;
    private LinearLayout iconView;
    private TextView idInfoText;
    private TextView vipExpireTimeText;
    private LinearLayout addressInfo;
    private RelativeLayout idInfo;
    private ImageView addressIcon;
    private ImageView rechargeCheckIcon;
    private ImageView modifyPwdIcon;
    private ImageView problemIcon;
    private LinearLayout qiBeiLayout;
    private TextView qiBeiNumText;
    
    /**
     * Built at field initialisation with this fragment as its UserCenterView.
     */
    private VoucherPresenter slidebarPresenter = new VoucherPresenter(this);
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registers only after the views exist, so callOn can reach mUserLevel and mMoney;
        // onDestroy removes the registration.
        UserInfoNotifier.getInstance().addListener(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the root's layout_* attributes are ignored.
        View rootView = inflater.inflate(R.layout.user_center_fragment, null);
        initView(rootView);
        return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including a return from a sub-page, so user info is requested
        // again each time.
        slidebarPresenter.refreshUserInfo();
        
    }
    
    private void initView(View rootView)
    {
        backBtn = (ImageView)rootView.findViewById(R.id.user_center_back);
        closeBtn = (ImageView)rootView.findViewById(R.id.user_center_close);
        bindPhoneBtn = (Button)rootView.findViewById(R.id.user_center_bind_phone);
        account = (TextView)rootView.findViewById(R.id.user_center_account);
        phone = (TextView)rootView.findViewById(R.id.user_center_phone);
        recharge_check = (LinearLayout)rootView.findViewById(R.id.user_center_recharge_check);
        modify_password = (LinearLayout)rootView.findViewById(R.id.user_center_modify_password_layout);
        common_problem = (LinearLayout)rootView.findViewById(R.id.user_center_common_problem_layout);
        mUserLevel = (TextView)rootView.findViewById(R.id.user_center_level);
        mUserLevelLayout = (LinearLayout)rootView.findViewById(R.id.user_center_level_layout);
        mMoney = (TextView)rootView.findViewById(R.id.slidebar_user_center_money);
        mMoneyLayout = (LinearLayout)rootView.findViewById(R.id.user_center_money_layout);
        addressInfo = (LinearLayout)rootView.findViewById(R.id.user_center_address_layout);
        idInfo = (RelativeLayout)rootView.findViewById(R.id.user_center_id_layout);
        logoutBtn = (Button)rootView.findViewById(R.id.user_center_logout);
        iconView = (LinearLayout)rootView.findViewById(R.id.user_center_icon);
        crownIcon = (ImageView)rootView.findViewById(R.id.user_center_vip_crown);
        idIcon = (ImageView)rootView.findViewById(R.id.icon);
        addressIcon = (ImageView)rootView.findViewById(R.id.user_center_address_icon);
        rechargeCheckIcon = (ImageView)rootView.findViewById(R.id.user_center_recharge_icon);
        modifyPwdIcon = (ImageView)rootView.findViewById(R.id.user_center_modify_pwd_icon);
        problemIcon = (ImageView)rootView.findViewById(R.id.user_center_common_problem_icon);
        idInfoText = (TextView)rootView.findViewById(R.id.user_center_id_text);
        vipExpireTimeText = (TextView)rootView.findViewById(R.id.vip_expire_time);
        qiBeiLayout = (LinearLayout)rootView.findViewById(R.id.user_center_qibei_layout);
        qiBeiNumText = (TextView)rootView.findViewById(R.id.slidebar_user_center_qibei_num);
        // Must follow all the lookups above because showUserIcon and showVipView write to
        // qiBeiLayout, iconView, logoutBtn and the icon views.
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
    }

    
    private void onLogoutClick()
    {
        
        // Any exception is printed and swallowed; if ppsChangeAccount throws, finish() is skipped
        // and the page stays open.
        try
        {
            new OpenController().ppsChangeAccount(getActivity(),"25");
            getActivity().finish();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.user_center_back:
                // finish() only schedules the close, so getActivity() still returns the activity
                // for starting NineGridFragment with isShowTile set to false.
                getActivity().finish();
                Bundle backBundle = new Bundle();
                backBundle.putBoolean("isShowTile", false);
                MimeLinPagerSkipController.startSubFragment(getActivity(), new NineGridFragment(),backBundle);
                break;
            case R.id.user_center_close:
                getActivity().finish();
                break;
            case R.id.user_center_id_layout:
                // The number is the page code passed to SlidebarHomeFragment.switchFragment; the
                // other cases use 6, 18, 8, 10 and 7.
                SlidebarHomeFragment.getInstance().switchFragment(17, null);
                break;
            case R.id.user_center_logout:
                onLogoutClick();
                break;    
            case R.id.user_center_bind_phone:
                SlidebarHomeFragment.getInstance().switchFragment(6, null);
                //上报统计
                StatReporter2.getInstance(getActivity()).reportBind("0");
                GameActionController.getInstance().reportAction(getActivity(), "22");
                break;
            case R.id.user_center_address_layout:
                SlidebarHomeFragment.getInstance().switchFragment(18, null);
                break;
            case R.id.user_center_recharge_check:
                SlidebarHomeFragment.getInstance().switchFragment(8, null);
                //上报统计
                StatReporter2.getInstance(getActivity()).reportQueryPay("0");
                break;
            case R.id.user_center_modify_password_layout:
                //上报统计
                StatReporter2.getInstance(getActivity()).reportChangePasswd("0");
                // Changing the password needs a bound phone: an empty session phone shows a toast
                // and keeps this page.
                if(StringUtils2.isEmpty(AccountManager.getInstance().getUserSession().getPhone())){
                    Toast.makeText(getActivity(), R.string.slidebar_phone_unbound, Toast.LENGTH_SHORT).show();
                }else
                    SlidebarHomeFragment.getInstance().switchFragment(10, null);
                break;
            case R.id.user_center_common_problem_layout:
                SlidebarHomeFragment.getInstance().switchFragment(7, null);
                //上报统计
                StatReporter2.getInstance(getActivity()).reportCommonQuestion("0");
                break;
            default:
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
	@Override
	public void callOn() {
		// Returns early if the views are not yet bound or no growth info has arrived, so a
		// notification in either state changes nothing.
		if(mUserLevel==null||mMoney==null||AppContext.growthInfo==null)
			return;

		// Numbers are turned into text by string concatenation; a level of 5 shows as "5".
		mUserLevel.setText(""+AppContext.growthInfo.getLevel());
		mMoney.setText(""+AppContext.growthInfo.getGoldCoin());
	}
	public void callOff()
	{

	}
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the addListener call made in onViewCreated.
        UserInfoNotifier.getInstance().removeListener();
    }
    
    private void showUserIcon()
    {
        String qiBeiNum = SessionInfo.getInstance().getQibeiAvailableNumber();
        
        String userType = SessionInfo.getInstance().getVipTypeCode();
        // Only the code "1" gets the gold-ring avatar and VIP styling. Any other value, including
        // null, which "1".equals tolerates, gets a green ring.
        if("1".equals(userType))
        {
            userIcon = new RoundImageView(getActivity() , getResources().getColor(R.color.iqiyigame_vip_gold));
            showVipView();
        }
        else
        {
            userIcon = new RoundImageView(getActivity() , Color.GREEN);
        }
        // An empty or null count hides the balance row; otherwise the row is shown with the count.
        if(TextUtils.isEmpty(qiBeiNum))
        {
            qiBeiLayout.setVisibility(View.GONE);
        }
        else
        {
            qiBeiLayout.setVisibility(View.VISIBLE);
            qiBeiNumText.setText(qiBeiNum);
        }
        
        // MATCH_PARENT on both axes, so the avatar fills iconView.
        ViewGroup.LayoutParams userIconParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
        userIcon.setLayoutParams(userIconParams);
        userIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.addView(userIcon);
    }
    
    private void showVipView()
    {
        crownIcon.setVisibility(View.VISIBLE);
        idIcon.setImageResource(R.drawable.user_center_id_edit_icon_vip);
        logoutBtn.setBackgroundResource(R.drawable.game_logout_bg_vip);
        
        // The label is cleared, so the logout button shows only its VIP background drawable.
        logoutBtn.setText("");
        
        idInfoText.setTextColor(this.getResources().getColor(R.color.iqiyigame_vip_gold));
        bindPhoneBtn.setTextColor(this.getResources().getColor(R.color.iqiyigame_vip_gold));
        addressIcon.setImageResource(R.drawable.user_center_address_icon_vip);
        rechargeCheckIcon.setImageResource(R.drawable.user_center_recharge_check_icon_vip);
        modifyPwdIcon.setImageResource(R.drawable.user_center_modify_password_icon_vip);
        problemIcon.setImageResource(R.drawable.user_center_common_problem_icon_vip);
        String expire = SessionInfo.getInstance().getGameVipEndTime();
        String result = expire;
        // Keeps at most the first 10 characters: a 19-character value is cut to 10, and shorter
        // values pass unchanged. The end time must be non-null, because length() is called on it.
        if(expire.length() >= 10)
        {
            result = expire.substring(0, 10);
        }
         
        vipExpireTimeText.setText(result + getString(R.string.slidebar_vouchersp_expire));
    }
}
